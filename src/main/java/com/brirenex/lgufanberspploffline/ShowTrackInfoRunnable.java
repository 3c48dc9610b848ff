package com.brirenex.lgufanberspploffline;

final class ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer this$0;
    final AudioItem val$item;
    
    ShowTrackInfoRunnable( final Audioplayer adapterActivity, final AudioItem item )
    {
    	this.this$0 = adapterActivity;
    	this.val$item = item;
    }
    
    @Override
    public final void run()
    {
    	this$0.removeDialog( 3 );
    	Audioplayer.resetTrackInfo( this$0 );

    	Audioplayer.updateViews( this$0 );
    	
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;

        Audioplayer.applyTrackInfo( this$0 );
        this$0.showTrackInfo = true;
        
    	this$0.showDialog( 2 );
    }
}
