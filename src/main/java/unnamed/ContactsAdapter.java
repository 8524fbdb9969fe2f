/*
 * Adapts a list of ContactItem rows to contact_row views for a ListView, holding the caller's list
 * itself rather than a copy and using the position as item id. getView reuses a recycled row when
 * given one, sets serial number, name and number as text, then chooses the photo from photoUri.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import talmebex.profile.whats.viewedinlook.R;

/**
 * The contacts list: serial number, photo, name and number of each row.
 */
public class ContactsAdapter extends BaseAdapter {

    private final ArrayList<ContactItem> contacts;
    private final LayoutInflater inflater;

    public ContactsAdapter(ArrayList<ContactItem> contacts, Context context) {
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing a recycled row carries nothing over from its earlier contact, because every text
        // and the picture are set again below on every path.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.contact_row, parent, false);
        ContactItem contact = contacts.get(position);
        ((TextView) row.findViewById(R.id.serial_number)).setText(contact.getSerialNumber());
        ((TextView) row.findViewById(R.id.name)).setText(contact.getName());
        ((TextView) row.findViewById(R.id.number)).setText(contact.getNumber());
        ImageView photo = row.findViewById(R.id.photo);
        String photoUri = contact.getPhotoUri();
        // The markers are tested before null and before Uri.parse, so "Blurred" and "Empty" always
        // map to their drawables and never reach setImageURI.
        if ("Blurred".equals(photoUri)) {
            photo.setImageResource(R.drawable.contact_blurred);
        } else if ("Empty".equals(photoUri)) {
            photo.setImageResource(R.drawable.contact_empty);
        } else if (photoUri == null) {
            photo.setImageResource(R.drawable.contact_photo);
        } else {
            photo.setImageURI(Uri.parse(photoUri));
        }
        return row;
    }
}
