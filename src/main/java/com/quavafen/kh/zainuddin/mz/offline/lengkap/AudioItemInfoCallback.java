/*
 * Copies loaded metadata for one item into the owner's info fields, then marks info as showing and
 * refreshes views. It closes dialog 3 first and opens dialog 2 last.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class AudioItemInfoCallback implements MetadataListener {
    final AudioItem item;
    final Audioplayer_1588470327_37037d79a0 owner;
    
    AudioItemInfoCallback(Audioplayer_1588470327_37037d79a0 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        owner.removeDialog(3);        
        owner.showContent();
        owner.infoTitle = item.title;
        
        // Null metadata leaves artist, album and year as empty strings rather than null, so later
        // display code always receives strings.
        if (metadata != null) {
            owner.infoArtist = metadata.artist;
            owner.infoAlbum = metadata.album;
            owner.infoYear = metadata.year;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        
        // The comment field is cleared on both branches, so an earlier item's comment never
        // remains.
        owner.infoComment = "";
        owner.infoPath = item.path;
        
        owner.updateInfo();
        owner.showingInfo = true;
        owner.refreshViews();
        owner.showDialog(2);
    }
}
