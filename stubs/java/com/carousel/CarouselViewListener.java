// Stand-in for the listener of the third-party com.carousel carousel view, which no public Maven
// registry serves: told when the user drags the carousel.
package com.carousel;

public interface CarouselViewListener {
    void userScrolled();
}
