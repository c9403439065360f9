/*
 * Stand-in for rjsv.floatingmenu.floatingmenubutton.listeners.FloatingMenuStateChangeListener of
 * the floatingMenu library (rjsv.floatingmenu, served only by JitPack, not here), under the name
 * the app's code gives it. FloatingMenuButton reports each change of its menu's state to it.
 */
package unnamed;

import rjsv.floatingmenu.floatingmenubutton.FloatingMenuButton;

public interface StateChangeListener {
    void onMenuOpened(FloatingMenuButton floatingMenuButton);

    void onMenuClosed(FloatingMenuButton floatingMenuButton);
}
