/*
 * Loads every contact that has a phone number once, at construction, as strings of the form
 * display name, a space, then the number, with one entry per number. filter then runs
 * case-insensitive prefix searches over that fixed list, so "jo" matches "John 123" but not "Mary
 * Jones".
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;

public class ContactsFilter {

    Collection<String> contacts;
    ContentResolver contentResolver;

    public ContactsFilter(ContentResolver contentResolver){

        this.contentResolver = contentResolver;
        this.contacts = get_contacts();
    }

    /**
     * Queries the Contacts table, then runs a second Phone query filtered by CONTACT_ID for each
     * contact flagged as having a number; a contact with two numbers gives two entries. Reading
     * these tables needs the READ_CONTACTS permission.
     */
    private Collection<String> get_contacts(){
        Collection<String> contacts  = new ArrayList<String>();
        ContentResolver contentResolver = this.contentResolver;

        Cursor cur1 = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
        int n = cur1.getCount();

        if(n > 0){
            while(cur1.moveToNext()){
                String contact_id = cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts._ID));
                String display_name = cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER comes back as a string and is parsed to an integer before the
                // test.
                if(Integer.parseInt(cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){

                    Cursor cur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?",new String[]{contact_id},null);

                    while(cur.moveToNext()){

                        contacts.add(display_name + " " +  cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }

                    cur.close();
                }

            }
        }
        cur1.close();

        return contacts;
    }

    public Collection<String> filter(String text){
        Collection<String> contacts = new ArrayList<String>();

        // An empty text has no characters to compare, so every stored contact matches it.
        char[] input_characters = text.toLowerCase().toCharArray();

        char[] contact_characters;

        boolean flag;

        for(String contact: this.contacts){

            flag = true;

            contact_characters = contact.toLowerCase().toCharArray();

            for (int i = 0; i < input_characters.length; i++){

                // a contact shorter than the input cannot match it as a prefix
                if(i >= contact_characters.length || !((Character.toString(input_characters[i])).equals(Character.toString(contact_characters[i])))) {
                    flag = false;
                    break;

                }
            }

            if(flag)
                contacts.add(contact);

        }

        return contacts;
    }
}
