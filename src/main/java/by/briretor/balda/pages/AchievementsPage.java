/*
 * A page with two tabs, achievements and scores, that swaps the fragment shown beneath them.
 * showAchievements uses the tab views looked up in setupViews, so it needs setupViews to have run
 * first. Restoring state always reopens the achievements tab. ScoresTabClickListener reads and
 * writes currentFragment and both tab fields directly, so this state is shared between the page
 * and that listener. Back returns to the menu page with a leftward transition.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.util.AttributeSet;
import android.view.View;

import by.briretor.balda.R;
import by.briretor.balda.pages.achievements.AchievementsFragment;
import by.briretor.balda.view.PageContainer;

public class AchievementsPage extends Page {

    Fragment currentFragment;
    View achievementsTab;
    View scoresTab;

    public AchievementsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setupViews() {
        achievementsTab = findViewById(R.id.achieve_tab_achievements);
        achievementsTab.setOnClickListener(new AchievementsTabClickListener(this));

        scoresTab = findViewById(R.id.achieve_tab_scores);
        scoresTab.setOnClickListener(new ScoresTabClickListener(this));
    }

    @Override
    public final void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);

        showAchievements();
    }

    @Override
    public final void onBack() {
        showPage(MenuPage.class, PageContainer.Direction.LEFT, null);
    }

    /**
     * The previous fragment, if any, is handed to the transaction before currentFragment is
     * overwritten, so only the newest fragment is tracked. The chosen tab is then raised above the
     * other, and its parent is invalidated so the new stacking order is redrawn.
     */
    final void showAchievements() {
        k transaction = getFragmentManager().a();
        if (currentFragment != null) transaction.b(currentFragment);
        currentFragment = new AchievementsFragment();
        transaction.a(currentFragment);
        transaction.a();

        achievementsTab.setSelected(true);
        scoresTab.setSelected(false);

        achievementsTab.bringToFront();
        ((View) achievementsTab.getParent()).invalidate();
    }
}
