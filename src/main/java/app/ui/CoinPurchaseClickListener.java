/*
 * Spends 100 from a shared coin balance to add 100 to the count at index. It then relabels the
 * price button with AppUtils.formatTitleWithChapter and shows the new balance in a gold colour.
 * Because coins, counts and names are arrays, every listener given the same arrays sees the
 * updated values. Example: a balance of 250 becomes 150 and the count goes from 0 to 100; with 50,
 * a toast reports too few coins and nothing changes.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class CoinPurchaseClickListener implements View.OnClickListener {
    public final int[] coins;
    public final int index;
    public final Activity activity;
    public final int[] counts;
    public final String[] names;
    public final TextView balanceView;
    public final Button priceButton;

    public CoinPurchaseClickListener(int[] coins, Activity activity, int[] counts, int index, Button priceButton, String[] names, TextView balanceView) {
        this.coins = coins;
        this.activity = activity;
        this.counts = counts;
        this.index = index;
        this.priceButton = priceButton;
        this.names = names;
        this.balanceView = balanceView;
    }

    @Override
    public void onClick(View v) {
        // A balance of exactly 100 is enough and leaves 0.
        if (coins[0] < 100) {
            AppUtils.showToast(activity, "Không đủ Xu để đặt thêm!");
            return;
        }
        coins[0] -= 100;
        counts[index] += 100;
        CharSequence newTitle = AppUtils.formatTitleWithChapter(
                names[index],
                counts[index]
        );
        priceButton.setText(newTitle);
        balanceView.setTextColor(0xFFF2C25B);
        balanceView.setText("Xu hiện có: " + coins[0]);
        }
    }
