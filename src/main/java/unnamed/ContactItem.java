/*
 * Mutable holder for one contacts-list row, filled through setters and read by ContactsAdapter.
 * photoUri also carries markers: "Blurred" and "Empty" choose placeholder pictures and null the
 * default one, while any other value is shown as a URI. serialNumber is display text, "1" for the
 * first row.
 */
package unnamed;

/**
 * One row of the contacts list.
 */
public class ContactItem {

    private int type;
    private String photoUri;
    private String name;
    private String number;
    private boolean selected;
    private String serialNumber;

    public void setType(int type) {
        this.type = type;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
