/*
 * Switches the achievements page to its scores tab on click. It mirrors
 * AchievementsPage.showAchievements with the two tabs' roles swapped and a ScoresFragment in place
 * of the achievements fragment.
 */
package by.briretor.balda.pages;

import android.support.v4.app.k;
import android.view.View;

import by.briretor.balda.pages.achievements.ScoresFragment;

final class ScoresTabClickListener implements View.OnClickListener {

    final AchievementsPage page;

    ScoresTabClickListener(AchievementsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        k transaction = page.getFragmentManager().a();
        // Writes page.currentFragment directly, so the next tab switch passes this fragment to its
        // own transaction.
        if (page.currentFragment != null) transaction.b(page.currentFragment);
        page.currentFragment = new ScoresFragment();
        transaction.a(page.currentFragment);
        transaction.a();

        page.scoresTab.setSelected(true);
        page.achievementsTab.setSelected(false);

        page.scoresTab.bringToFront();
        ((View) page.scoresTab.getParent()).invalidate();
    }
}
