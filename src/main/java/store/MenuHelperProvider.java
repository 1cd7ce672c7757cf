/*
 * Factory interface whose single method hands out a MenuHelper.
 */
package store;

public interface MenuHelperProvider {

    MenuHelper createMenuHelper();
}
