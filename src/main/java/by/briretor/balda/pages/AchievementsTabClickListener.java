/*
 * Switches the achievements page to its achievements tab on click, using the same method that runs
 * on state restore.
 */
package by.briretor.balda.pages;

import android.view.View;

final class AchievementsTabClickListener implements View.OnClickListener {

    final AchievementsPage page;

    AchievementsTabClickListener(AchievementsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        page.showAchievements();
    }
}
