package co.uk.brironor.mobileapp.ui.custom.carousel;

/**
 * Due to the nature of the carousel and that item selections more than likely do different things depending on context
 * we must supply a listener through which the calling code can pass events back to
 */
public interface CarouselListener {

    /**
     * Receives the tapped cell; with one or two items this is the static copy.
     */
    public void carouselItemSelected(CarouselItemView ob);
}
