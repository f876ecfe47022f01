package app.audio;

/**
 * One entry of the products list: drawable name of its logo, web address or package name, title
 * and description.
 */
public class Product {
    public String imageName;
    public String url;
    public String title;
    public String description;

    public Product(String imageName, String url, String title, String description) {
        this.imageName = imageName;
        this.url = url;
        this.title = title;
        this.description = description;
    }
}
