/*
 * Shows one upcoming game in a list row: title, formatted release date, an asynchronously loaded
 * thumbnail, up to five platform icons and a PEGI badge. setGame stores the game and refreshes the
 * views, so a recycled holder replaces the previous game's title, date, thumbnail and icons.
 * Tapping the row hands the stored game to the listener, which is held through a weak reference.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.game.Platform;
import co.uk.brironor.mobileapp.model.comingsoon.ComingSoonGame;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

import java.lang.ref.WeakReference;

public class ComingSoonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private WeakReference<ComingSoonCellListener> listener;
    private ComingSoonGame game;
    private TextView lblTitle;
    private TextView lblReleaseDate;
    private ImageView imgPlatform0;
    private ImageView imgPlatform1;
    private ImageView imgPlatform2;
    private ImageView imgPlatform3;
    private ImageView imgPlatform4;
    private ImageView imgPegiRating;
    private AsyncImage imgThumbNail;
    /**
     * Five slots filled left to right by setGame; no slot is tied to a particular platform.
     */
    private ImageView[] platformImages;

    public ComingSoonViewHolder(View itemView, Context context, ComingSoonCellListener listener)
    {
        super(itemView);

        this.listener = new WeakReference<>(listener);
        // The holder itself handles taps anywhere on the row.
        itemView.setOnClickListener(this);

        this.lblTitle = itemView.findViewById(R.id.lblTitle);
        this.lblReleaseDate = itemView.findViewById(R.id.lblReleaseDate);
        this.imgThumbNail = itemView.findViewById(R.id.imgThumbNail);
        this.imgPlatform0 = itemView.findViewById(R.id.imgPlatform0);
        this.imgPlatform1 = itemView.findViewById(R.id.imgPlatform1);
        this.imgPlatform2 = itemView.findViewById(R.id.imgPlatform2);
        this.imgPlatform3 = itemView.findViewById(R.id.imgPlatform3);
        this.imgPlatform4 = itemView.findViewById(R.id.imgPlatform4);
        this.imgPegiRating = itemView.findViewById(R.id.imgPegiRating);

        this.platformImages = new ImageView[] { this.imgPlatform0, this.imgPlatform1, this.imgPlatform2, this.imgPlatform3, this.imgPlatform4 };
    }

    public void setGame(ComingSoonGame game)
    {
        this.game = game;

        this.lblTitle.setText(game.getTitle());
        // The pattern dd MMM yyyy gives a two-digit day, an abbreviated month name and a
        // four-digit year after the OUT prefix.
        this.lblReleaseDate.setText("OUT " + Util.dateToString(game.getReleaseDate(), "dd MMM yyyy"));

        this.imgThumbNail.loadImage(game.getThumbNail());

        // update platform images
        int nextPlatform = 0;

        // PlayStation
        if (game.getPlatforms().contains(Platform.PS3)
            || game.getPlatforms().contains(Platform.PS4)
            || game.getPlatforms().contains(Platform.PS5))
        {
            this.platformImages[nextPlatform++]
                .setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.icon_ps4));
        }

        // Xbox
        if(game.getPlatforms().contains(Platform.Xbox360)
            || game.getPlatforms().contains(Platform.XboxOne)
            || game.getPlatforms().contains(Platform.XboxSeriesX))
        {
            this.platformImages[nextPlatform++]
                .setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.icon_xbox_one));
        }

        // switch
        if (game.getPlatforms().contains(Platform.NintendoSwitch))
        {
            this.platformImages[nextPlatform++]
                .setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.icon_switch));
        }

        // 3DS
        if (game.getPlatforms().contains(Platform.Nintendo3DS))
        {
            this.platformImages[nextPlatform++]
                .setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.icon_3ds));
        }

        // PC
        if (game.getPlatforms().contains(Platform.PC))
        {
            this.platformImages[nextPlatform++]
                .setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.icon_pc));
        }

        // blank out any not needed
        for (int i = nextPlatform; i < 5; i++)
        {
            this.platformImages[i].setImageDrawable(null);
        }

        // set pegi rating
        switch (game.getPegiRating())
        {
            case PEGI_3:
            {
                this.imgPegiRating.setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.filter_pegi_3_selected));
            }
            break;

            case PEGI_7:
            {
                this.imgPegiRating.setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.filter_pegi_7_selected));
            }
            break;

            case PEGI_12:
            {
                this.imgPegiRating.setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.filter_pegi_12_selected));
            }
            break;

            case PEGI_16:
            {
                this.imgPegiRating.setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.filter_pegi_16_selected));
            }
            break;

            case PEGI_18:
            {
                this.imgPegiRating.setImageDrawable(Util.getDrawable(this.itemView.getContext(), R.drawable.filter_pegi_18_selected));
            }
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        ComingSoonCellListener cellListener = this.listener.get();
        // Taps are ignored before setGame has run or after the listener has been collected.
        if (cellListener != null && game != null)
        {
            cellListener.comingSoonGameSelected(game);
        }
    }
}
