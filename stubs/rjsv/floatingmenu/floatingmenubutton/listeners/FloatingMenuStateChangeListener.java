/*
 * Stand-in for rjsv.floatingmenu.floatingmenubutton.listeners.FloatingMenuStateChangeListener of
 * the floatingMenu library (rjsv.floatingmenu, served only by JitPack, not here).
 * FloatingMenuButton reports each change of its menu's state to it.
 */
package rjsv.floatingmenu.floatingmenubutton.listeners;

import rjsv.floatingmenu.floatingmenubutton.FloatingMenuButton;

public interface FloatingMenuStateChangeListener {
    void onMenuOpened(FloatingMenuButton floatingMenuButton);

    void onMenuClosed(FloatingMenuButton floatingMenuButton);
}
