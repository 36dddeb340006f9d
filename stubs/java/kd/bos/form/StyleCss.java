// Stand-in for the platform's inline style of a shown form: height and width.
package kd.bos.form;

public class StyleCss {

    private String height;

    private String width;

    public StyleCss() {
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
