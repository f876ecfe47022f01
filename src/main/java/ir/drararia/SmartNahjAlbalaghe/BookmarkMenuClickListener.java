/*
 * Handles the item picked in the word long-press sheet. It shares the pressed record's text, the
 * text of the whole page, or the audio file of the record's document, all through PageActivity's
 * static share helpers.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.content.DialogInterface;

import app.audio.Doa;

class BookmarkMenuClickListener implements DialogInterface.OnClickListener {

    final BookmarkLongClickListener owner;

    BookmarkMenuClickListener(BookmarkLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemId) {
        switch (itemId) {
            case (R.id.itemShareTarjomeFaraz):
                PageActivity.shareText(owner.activity, owner.textRecord.text);
                break;
            case (R.id.itemShareTarjomePage):
                // Each record's text gets its own line with a trailing newline, so rows A and B
                // become A, newline, B, newline.
                String pageText = "";

                for (int j = 0; j < owner.rows.size(); j++) {
                    pageText = pageText + owner.rows.get(j).text + "\n";
                }
                PageActivity.shareText(owner.activity, pageText);
                break;
            case (R.id.itemShareSound):
                Doa doa = Doa.loadDoc(owner.textRecord.docId);
                PageActivity.shareAudio(owner.activity, doa.selectedFile);
                break;
        }
    }
}
