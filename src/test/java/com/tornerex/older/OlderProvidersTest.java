/*
 * Reaches the older content providers only through the application's ContentResolver. The
 * share-image provider must serve the stored invite image with its openable name and size, and
 * refuse a path leading out of its directory. The mailing-address provider stores an inserted row
 * and returns the address selected for an invoice. No Backend rule is used here.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.tornerex.TornerexTestRunner;
import com.tornerex.models.MailingAddress;
import com.tornerex.providers.ShareImageProvider;
import com.tornerex.utils.UriGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** The older generation's content providers, reached through the content resolver. */
@RunWith(TornerexTestRunner.class)
public class OlderProvidersTest {

  @Test
  public void theInviteImageIsServedFromTheShareImages() throws Exception {
    Uri invite = ShareImageProvider.getInviteImageUri();

    try (InputStream in = resolver().openInputStream(invite)) {
      assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
    }
    // With a null projection the single row still carries the OpenableColumns display name and
    // size.
    try (Cursor info = resolver().query(invite, null, null, null, null)) {
      assertTrue(info.moveToFirst());
      assertEquals("invite.png", info.getString(info.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(180, info.getLong(info.getColumnIndex(OpenableColumns.SIZE)));
    }
  }

  @Test
  public void aPathOutsideTheShareImagesIsRefused() {
    // The relative segments climb out of the share-image directory into the app's shared
    // preferences.
    Uri outside = ShareImageProvider.buildUri("../../shared_prefs/user_prefrence.xml");

    // Both read and read-write opens must be refused.
    for (String mode : new String[] {"r", "rw"}) {
      try {
        // close is reached only if the open succeeded, and then fail names the mode;
        // FileNotFoundException is the expected refusal, and any other exception fails the test.
        resolver().openFileDescriptor(outside, mode).close();
        fail("opened " + outside + " for " + mode);
      } catch (FileNotFoundException expected) {
        // refused
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }
  }

  @Test
  public void theAddressSelectedForAnInvoiceIsAnswered() {
    ContentValues row = new ContentValues();
    // The row ties the address to invoice 601 and marks it selected; the optional second address
    // line and the phone are stored as nulls.
    row.put("invoice_id", "601");
    row.put("selected", 1);
    row.put(MailingAddress.Fields.ID, "301");
    row.put(MailingAddress.Fields.NAME, "Dana Demo");
    row.put(MailingAddress.Fields.ADDRESS_1, "12 Harbor Lane");
    row.putNull(MailingAddress.Fields.ADDRESS_2);
    row.put(MailingAddress.Fields.CITY, "Portland");
    row.put(MailingAddress.Fields.STATE, "OR");
    row.put(MailingAddress.Fields.ZIP, "97201");
    row.put(MailingAddress.Fields.COUNTRY, "US");
    row.putNull(MailingAddress.Fields.PHONE);
    resolver().insert(UriGenerator.newContentUriBuilder().path("mailing_address").build(), row);

    // selected reads back the row marked selected for the given invoice id.
    MailingAddress address = MailingAddress.selected(RuntimeEnvironment.getApplication(), "601");

    assertEquals("301", address.getId());
    assertEquals("12 Harbor Lane", address.getAddress1());
    assertEquals("Portland", address.getCity());
    // An invoice with no selected row gives null, not an empty address.
    assertNull(MailingAddress.selected(RuntimeEnvironment.getApplication(), "602"));
  }

  private static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }
}
