/*
 * Plain holder pairing an integer icon value with a menu label string, with getters and setters
 * for each.
 */
package kr.fendenex.radon_eye;

public class MenuListDetail {
    int mIcon;
    String menu;

    public MenuListDetail(int mIcon, String menu) {
        this.mIcon = mIcon;
        this.menu = menu;
    }

    public int getmIcon() {
        return mIcon;
    }

    public void setmIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }
}
