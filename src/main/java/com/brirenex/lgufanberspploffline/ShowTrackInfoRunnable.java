package com.brirenex.lgufanberspploffline;

final class ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer_PlayerActivity this$0;
    final AudioItem val$item;
    
    ShowTrackInfoRunnable( final Audioplayer_PlayerActivity adapterActivity, final AudioItem item )
    {
    	this.this$0 = adapterActivity;
    	this.val$item = item;
    }
    
    @Override
    public final void run()
    {
    	this$0.removeDialog( 3 );
    	Audioplayer_PlayerActivity.access$5300( this$0 );

    	Audioplayer_PlayerActivity.access$5500( this$0 );
    	
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;

        Audioplayer_PlayerActivity.access$5100( this$0 );
        this$0.showingInfo = true;
        
    	this$0.showDialog( 2 );
    }
}
