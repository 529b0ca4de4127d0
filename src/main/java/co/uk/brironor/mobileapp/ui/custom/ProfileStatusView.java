/*
 * A compact view with a profile icon and the user's wallet balance. Each constructor inflates the
 * layout and seeds the balance from the cached wallet balance, if there is one. The balance label
 * is hidden for anonymous users. setBalance checks that state again on every call, so visibility
 * follows sign-in changes at the next update.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

public class ProfileStatusView extends LinearLayout {

    private ImageView imgProfileIcon;
    private TextView lblBalance;

    /**
     * Last balance shown. It is not updated while the user is anonymous.
     */
    private float balance;

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view.
        View view = inflater.inflate(R.layout.profile_status_view, this);

        imgProfileIcon = view.findViewById(R.id.imgProfileIcon);
        lblBalance = view.findViewById(R.id.lblBalance);

        WalletBalance walletBalance = GameCacheStore.getCachedWalletBalance(context);
        if (walletBalance != null) {
            setBalance(walletBalance.getTotalBalance());
        } else {
            // With no cached balance, only the label's visibility is set and its text stays as the
            // layout defines it.
            refreshBalanceVisibility();
        }
    }

    private void refreshBalanceVisibility() {
        lblBalance.setVisibility(GameCacheStore.isUserAnon(getContext()) ? GONE : VISIBLE);
    }

    public ProfileStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProfileStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfileStatusView(Context context) {
        super(context);
        init(context);
    }

    public void setBalance(float balance) {
        refreshBalanceVisibility();
        // Anonymous users keep the old balance and label text, and the label stays hidden.
        if (GameCacheStore.isUserAnon(getContext())) {
            return;
        }
        this.balance = balance;
        lblBalance.setText(Util.formatCurrency(balance));
    }
}
