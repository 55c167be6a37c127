package br.com.qualevex.amip002.modelos.listas;

/**
 * One row of the side menu: its title and its icon's drawable id.
 */
public class ItemSliding {

    private final String title;
    private final int icon;

    public ItemSliding(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
