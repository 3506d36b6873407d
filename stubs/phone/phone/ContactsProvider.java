// Stand-in for the phone's contacts store (authority com.android.contacts), which Robolectric lacks:
// the Contacts table's _id, display_name and custom_ringtone.
package phone;

public class ContactsProvider extends TableProvider {
    public ContactsProvider() {
        super("contacts", "display_name TEXT, custom_ringtone TEXT");
    }
}
