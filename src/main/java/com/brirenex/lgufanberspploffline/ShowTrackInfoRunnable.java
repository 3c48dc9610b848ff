/*
 * Fills the player's track-info fields from the item alone, leaving artist, album, genre and
 * comment empty. It then applies them and shows dialog 2 after removing dialog 3.
 */
package com.brirenex.lgufanberspploffline;

final class ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer audioplayer;
    final AudioItem item;
    
    ShowTrackInfoRunnable( final Audioplayer audioplayer, final AudioItem item )
    {
    	this.audioplayer = audioplayer;
    	this.item = item;
    }
    
    @Override
    public final void run()
    {
    	audioplayer.removeDialog( 3 );
    	Audioplayer.resetTrackInfo( audioplayer );

    	// Views are refreshed before the new info is assigned, so they show the reset state.
    	Audioplayer.updateViews( audioplayer );
    	
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;

        Audioplayer.applyTrackInfo( audioplayer );
        audioplayer.showTrackInfo = true;
        
    	audioplayer.showDialog( 2 );
    }
}
