/*
 * Builds and shows a popup menu of five fixed script choices. The current choice gets an arrow
 * icon and every other item gets a blank icon. Item clicks go to an optional listener.
 */
package photo.translate.camera.translator.travel.view;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import photo.translate.camera.translator.travel.R;

public class ScriptPopupMenu {
    public void show(final Context context, final View view, int currentLO, final PopupMenu.OnMenuItemClickListener delegate) {
        final PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setForceShowIcon(true);

        popupMenu.getMenu().add(0, 1, 1, "Latin");
        popupMenu.getMenu().add(0, 2, 2, "Latin and Chinese");
        popupMenu.getMenu().add(0, 3, 3, "Latin and Devanagari");
        popupMenu.getMenu().add(0, 4, 4, "Latin and Japanese");
        popupMenu.getMenu().add(0, 5, 5, "Latin and Korean");

        // Icons are forced visible, so each item gets the blank icon first and only the current
        // one is replaced.
        for (int i = 0; i < 5; i++) {
            popupMenu.getMenu().getItem(i).setIcon(R.drawable.ic_blank24);
        }

        // currentLO is expected to be 1 to 5. Item ids start at 1 but getItem counts from 0, so a
        // value of 3 marks "Latin and Devanagari".
        popupMenu.getMenu().getItem(currentLO - 1).setIcon(R.drawable.ic_arrow_down);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (delegate != null) {
                    return delegate.onMenuItemClick(item);
                }
                // With no delegate, the click still counts as handled.
                return true;
            }
        });

        popupMenu.show();
    }
}
