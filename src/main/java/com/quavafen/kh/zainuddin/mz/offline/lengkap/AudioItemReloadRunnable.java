/*
 * Fills the owner's info fields without metadata: only the title and path come from the item, and
 * the other fields are left blank. It then shows dialog 2 after closing dialog 3.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class AudioItemReloadRunnable implements Runnable {
	final AudioItem item;
	final Audioplayer_1588470327_37037d79a0 owner;
	
	AudioItemReloadRunnable(Audioplayer_1588470327_37037d79a0 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
    @Override
    public final void run() {
        owner.removeDialog(3);        
        owner.showContent();
        // Views are refreshed here, before the info fields change, whereas the metadata callback
        // refreshes only after filling them.
        owner.refreshViews();
        
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoPath = item.path;
        
        owner.updateInfo();
        owner.showingInfo = true;
        owner.showDialog(2);
    }
}
