/*
 * Lets a screen be told to reload its content through a single refresh call.
 */
package net.zenlevo.tuition24.admin;

public interface Refreshable {
    void refresh();
}
