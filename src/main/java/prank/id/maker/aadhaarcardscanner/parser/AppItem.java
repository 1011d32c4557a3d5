/*
 * Plain holder for one promoted app's name, link and icon address as parsed from the server JSON;
 * all fields start as null.
 */
package prank.id.maker.aadhaarcardscanner.parser;

public class AppItem {
    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
