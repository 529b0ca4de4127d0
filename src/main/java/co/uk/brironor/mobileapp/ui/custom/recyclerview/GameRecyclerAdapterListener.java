/*
 * Callback through which a tapped GameRecyclerViewHolder reports its item's adapter position.
 */
package co.uk.brironor.mobileapp.ui.custom.recyclerview;

public interface GameRecyclerAdapterListener {

    /**
     * Called only with a valid position, never RecyclerView.NO_POSITION.
     */
    void adapterItemSelected(int position);

}
