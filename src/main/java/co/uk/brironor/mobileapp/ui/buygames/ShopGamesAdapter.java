/*
 * Lists the games of one BuyGamesCategory, with a header layout at position 0 and a game cell at
 * each later position. setCategory supplies the data, and getItemCount follows the size of the
 * category's game list, which is zero while no category is set. Positions index the games list
 * directly, so index 0 falls under the header: a list of three games shows the header plus games 1
 * and 2.
 */
package co.uk.brironor.mobileapp.ui.buygames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.model.ShopGame;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.ui.custom.recyclerview.GameRecyclerAdapter;
import co.uk.brironor.mobileapp.ui.custom.recyclerview.GameRecyclerAdapterListener;

public class ShopGamesAdapter extends GameRecyclerAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GAME = 1;

    private BuyGamesCategory category;

    public ShopGamesAdapter(Context cxt, GameRecyclerAdapterListener listener) {
        super(cxt, listener);
    }

    public void setCategory(BuyGamesCategory cat) {
        // Does not notify the adapter; callers do that after changing the category.
        category = cat;
    }

    public BuyGamesCategory getCategory() {
        return category;
    }

    @Override
    public int getItemCount() {
        return (category != null) ? category.getGames().size() : 0;
    }

    @Override
    public GameRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only position 0 inflates the header layout.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.header_buy_games_category, parent, false);
            return new BuyGamesCategoryHeaderHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_shop_game, parent, false);
            return new ShopGamesAdapter.CellShopGameHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(GameRecyclerViewHolder holder, int position) {
        // The header at position 0 is left as inflated. Every game position must hold a ShopGame,
        // because the entry is cast.
        if (position > 0) {
            CellShopGameHolder myHolder = (CellShopGameHolder) holder;
            ShopGame game = (ShopGame) category.getGames().get(position);

            myHolder.lblTitle.setText(game.getTitle());
            myHolder.lblDescription.setText(game.getDescription());
            myHolder.imgPackshot.loadImage(game.getImageUrl());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_GAME;
        }
    }

    public static class BuyGamesCategoryHeaderHolder extends GameRecyclerAdapter.GameRecyclerViewHolder {

        public BuyGamesCategoryHeaderHolder(View itemView) {
            super(itemView, false);
        }
    }

    /**
     * Holds the title, description and packshot views, looked up once for each inflated game cell.
     */
    public static class CellShopGameHolder extends GameRecyclerAdapter.GameRecyclerViewHolder {

        public TextView lblTitle;
        public TextView lblDescription;
        public AsyncImage imgPackshot;


        public CellShopGameHolder(View itemView) {
            super(itemView, true);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            lblDescription = itemView.findViewById(R.id.lblDescription);
            imgPackshot = itemView.findViewById(R.id.imgPackshot);
        }
    }
}
