// Stand-in for the q.rorbin badgeview library's Badge: a number shown at a corner of a target view.
package q.rorbin.badgeview;

import android.view.View;

/**
 * Setters return the badge for chaining.
 */
public interface Badge {

    Badge bindTarget(View view);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    void hide(boolean animate);
}
