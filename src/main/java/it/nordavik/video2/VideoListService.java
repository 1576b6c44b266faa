/*
 * Keeps one combined playlist in which the video cursor's rows come first and the music cursor's
 * rows follow, addressed by a single position that spans both. The accessors turn that position
 * into a video row or, once it passes the video count, into a music row. getNext and getPrevius
 * move the position for sequential, repeat and random play, using two stacks as back and forward
 * history and a vector of indices not yet drawn. Settings and resume data come from DatabaseHelper
 * in onCreate and getNext, and onDestroy stores the random history back there. The static istanza
 * field exposes the live instance to other classes.
 */
package it.nordavik.video2;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.IBinder;

import java.util.Stack;
import java.util.Vector;

public class VideoListService extends Service {
	public static final String ACTION_LOAD_VIDEO = "it.nordavik.video2.action.ACTION_LOAD_VIDEO";
	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points to this
	 * instance.
	 */
	public static VideoListService istanza=null;
	public Cursor videoCursor=null;
	public Cursor musicCursor=null;
	/**
	 * Index into the combined list, so with 5 videos, position 7 means music row 2.
	 */
	public int position=0;
	public String filterName="";
	public String filterFolder="";
	public String filterFolderMusic="";
	public boolean repeat=false;
	/**
	 * Positions left behind by random-mode getNext, plus already played positions that
	 * prepareRandom moves here; getPrevius pops from it.
	 */
	public Stack<Integer> previus=null;
	/**
	 * Positions that getPrevius stepped back from, so a following random getNext replays them in
	 * order.
	 */
	public Stack<Integer> nexts=null;
	/**
	 * Positions getNext skips; contains(position) autoboxes, so it matches by value.
	 */
	public Vector<Integer> errorfiles=new Vector<Integer>();
	public boolean random=false;
	public boolean resume=false;
	/**
	 * Defaults to true, so getNext restores nothing unless onCreate finds resume enabled.
	 */
	public boolean resumed=true;
	/**
	 * List size that randomVector was last built for; -1 forces the first build.
	 */
	int countOld=-1;
	Vector<Integer> randomVector=new Vector<Integer>();
	private int seekTo;

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public synchronized String getTitle(){
		try{
			if (position<0)
				return "";
			// Only positions inside the video count read the video cursor; all others fall through
			// to the music cursor with an offset.
			if (videoCursor!=null && position<videoCursor.getCount()){
				int column_index=videoCursor.getColumnIndexOrThrow("_display_name");
				if (column_index<0)
					return "";
				videoCursor.moveToPosition(position);
				return videoCursor.getString(column_index);
			} else if (musicCursor!=null){
					// With 3 videos, position 5 becomes music row 2.
					int positionApp=position;
					if (videoCursor!=null)
						positionApp-=videoCursor.getCount();
					if (positionApp>=musicCursor.getCount())
						return "";
					int column_index=musicCursor.getColumnIndexOrThrow("title");
					if (column_index<0)
						return "";
					musicCursor.moveToPosition(positionApp);
					return musicCursor.getString(column_index);
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		// Reached when neither cursor covers the position or a move went out of bounds.
		return null;
	}
	public synchronized String getID(){
		try{
			if (position<0)
				return "";
			if (videoCursor!=null && position<videoCursor.getCount()){
				int column_index=videoCursor.getColumnIndexOrThrow("_id");
				if (column_index<0)
					return "";
				videoCursor.moveToPosition(position);
				return videoCursor.getString(column_index);
			} else if (musicCursor!=null){
					int positionApp=position;
					if (videoCursor!=null)
						positionApp-=videoCursor.getCount();
					if (positionApp>=musicCursor.getCount())
						return "";
					int column_index=musicCursor.getColumnIndexOrThrow("_id");
					if (column_index<0)
						return "";
					musicCursor.moveToPosition(positionApp);
					return musicCursor.getString(column_index);
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		return null;
	}
	/**
	 * Looks up any position without changing the position field; it returns -1 for a negative or
	 * out-of-range position, and 0 when the column is missing or not numeric.
	 */
	public synchronized int getID(int tempPos){
		int result=-1;
		try{
			if (tempPos<0)
				return result;
			if (videoCursor!=null && tempPos<videoCursor.getCount()){
				int column_index=videoCursor.getColumnIndexOrThrow("_id");
				if (column_index<0)
					return 0;
				videoCursor.moveToPosition(tempPos);
				try{
					return videoCursor.getInt(column_index);
				} catch (NumberFormatException e){ }
				return 0;
			} else if (musicCursor!=null){
				int positionApp=tempPos;
				if (videoCursor!=null)
					positionApp-=videoCursor.getCount();
				if (positionApp>=musicCursor.getCount())
					return result;
				int column_index=musicCursor.getColumnIndexOrThrow("_id");
				if (column_index<0)
					return 0;
				musicCursor.moveToPosition(positionApp);
				try{
					return musicCursor.getInt(column_index);
				} catch (NumberFormatException e){ }
				return 0;
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		return result;
	}
	/**
	 * A video row gives its display name, the same value getTitle returns.
	 */
	public synchronized String getArtist(){
		try{
			if (position<0)
				return "";
			if (videoCursor!=null && position<videoCursor.getCount()){
				int column_index=videoCursor.getColumnIndexOrThrow("_display_name");
				if (column_index<0)
					return "";
				videoCursor.moveToPosition(position);
				return videoCursor.getString(column_index);
			} else if (musicCursor!=null){
					int positionApp=position;
					if (videoCursor!=null)
						positionApp-=videoCursor.getCount();
					if (positionApp>=musicCursor.getCount())
						return "";
					int column_index=musicCursor.getColumnIndexOrThrow("artist");
					if (column_index<0)
						return "";
					musicCursor.moveToPosition(positionApp);
					return musicCursor.getString(column_index);
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		return null;
	}
	/**
	 * As in getArtist, a video row gives its display name.
	 */
	public synchronized String getAlbum(){
		try{
			if (position<0)
				return "";
			if (videoCursor!=null && position<videoCursor.getCount()){
				int column_index=videoCursor.getColumnIndexOrThrow("_display_name");
				if (column_index<0)
					return "";
				videoCursor.moveToPosition(position);
				return videoCursor.getString(column_index);
			} else if (musicCursor!=null){
					int positionApp=position;
					if (videoCursor!=null)
						positionApp-=videoCursor.getCount();
					if (positionApp>=musicCursor.getCount())
						return "";
					int column_index=musicCursor.getColumnIndexOrThrow("album");
					if (column_index<0)
						return "";
					musicCursor.moveToPosition(positionApp);
					return musicCursor.getString(column_index);
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		return null;
	}
	public synchronized boolean isMusic(){
		// True only when the position is past every video row and a music cursor exists.
		return (videoCursor==null || position>=videoCursor.getCount()) && musicCursor!=null;
	}
	/**
	 * Yields 0 for video rows, negative positions and offsets past the music rows.
	 */
	public synchronized long getAlbumId(){
		try{
			if (position<0)
				return 0;
			if (isMusic()){
				int positionApp=position;
				if (videoCursor!=null)
					positionApp-=videoCursor.getCount();
				if (positionApp>=musicCursor.getCount())
					return 0;
				int column_index=musicCursor.getColumnIndexOrThrow("album_id");
				musicCursor.moveToPosition(positionApp);
				if (column_index<0)
					return 0;
				return musicCursor.getLong(column_index);
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		return 0;
	}
	public synchronized String getPath(){
		try{
			if (position<0)
				return "";
			if (videoCursor!=null && position<videoCursor.getCount()){
				int column_index=videoCursor.getColumnIndexOrThrow("_data");
				videoCursor.moveToPosition(position);
				if (column_index<0)
					return "";
				return videoCursor.getString(column_index);
			} else if (musicCursor!=null){
				int positionApp=position;
				if (videoCursor!=null)
					positionApp-=videoCursor.getCount();
				// Unlike the other accessors, this one also rejects a negative music offset.
				if (positionApp>=musicCursor.getCount() || positionApp<0)
					return null;
				int column_index=musicCursor.getColumnIndexOrThrow("_data");
				musicCursor.moveToPosition(positionApp);
				if (column_index<0 || column_index>=musicCursor.getColumnCount())
					return "";
				return musicCursor.getString(column_index);
			}
		} catch (CursorIndexOutOfBoundsException e) { }
		return null;
	}
	public int getCount(){
		// A cursor that is null counts as 0 rows.
		return (videoCursor==null?0:videoCursor.getCount())+(musicCursor==null?0:musicCursor.getCount());
	}
	public void onCreate(){
		// The older instance is stopped before istanza is pointed at this one.
		if (istanza!=null)
			istanza.stopSelf();
		String value;
		DatabaseHelper db=new DatabaseHelper(getApplicationContext());
		value=db.getValue("random");
		// Flags are stored as the string "S"; any other value, or none, leaves the default false.
		if (value!=null && value.equals("S")){
			this.random=true;
		}
		value=db.getValue("resume");
		if (value!=null && value.equals("S")){
			this.resume=true;
			// The saved resume point is restored once, in getNext.
			this.resumed=false;
			value=db.getValue("position");
			if (value!=null)
				try{
					// Setting the position here lets the accessors show the saved item before
					// getNext runs the restore again.
					position=Integer.valueOf(value);
				} catch (NumberFormatException e) {	position=0; }
			value=db.getValue("seekTo");
			if (value!=null)
				try{
					seekTo=Integer.valueOf(value);
				} catch (NumberFormatException e) {	seekTo=0; }
		}
		db.close();
		previus = new Stack<Integer>();
		nexts=new Stack<Integer>();
		istanza=this;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not restart the service by itself after killing it.
		return START_NOT_STICKY;
	}
	public void resetPrevius(){
		previus.removeAllElements();
		nexts.removeAllElements();
	}
	public int getNext(){
		// Repeat returns the current item and leaves both history stacks untouched.
		if (repeat && position>=0)
			return position;
		// Restore the saved position and seek once after a resume
		if (resume && !resumed){
			String value;
			DatabaseHelper db=new DatabaseHelper(getApplicationContext());
			value=db.getValue("random");
			if (value!=null && value.equals("S")){
				this.random=true;
			}
			value=db.getValue("resume");
			if (value!=null && value.equals("S")){
				this.resume=true;
				value=db.getValue("position");
				if (value!=null)
					try{
						position=Integer.valueOf(value);
					} catch (NumberFormatException e) {	position=-1; }
				else
					position=-1;
				seekTo=0;
				value=db.getValue("seekTo");
				if (value!=null)
					try{
						seekTo=Integer.valueOf(value);
					} catch (NumberFormatException e) {	seekTo=0; }
			}
			// Removing the saved values stops a later start from resuming the same point again.
			db.deleteValue("position");
			db.deleteValue("seekTo");
			db.close();
			resumed=true;
			// The seek offset is handed to a running VideoService instance, if there is one.
			if (VideoService.istanza!=null)
				VideoService.istanza.seekTo=seekTo;
			if (position>=0 && position<getCount())
				return position;
		}
		if (random){
			// The current position is pushed so that getPrevius can return to it.
			previus.push(position);
			if (nexts!=null && nexts.size()>0)
				position=nexts.pop();
			else
				position=getNextRandom();
		}
		else
			position++;
		// Wraps around; with 4 items, position 3 steps to 4 and then to 0.
		if (position>=getCount() || position<0)
			position=0;
		// Skip files that failed to play, unless all of them failed
		if (errorfiles.contains(position)){
			// When at least as many positions are marked as failed as there are items, it settles
			// on 0 instead of recursing.
			if (errorfiles.size()>=getCount())
				position=0;
			else {
				// Random is turned off for the recursive call, so it steps to the next index, and
				// the history entry just pushed is popped so the skip leaves no trace.
				boolean randomOld=random;
				if (random)
					previus.pop();
				random=false;
				// The return value is ignored; the call changes the position field.
				getNext();
				random=randomOld;
			}
		}
		if (position<0 || position>=getCount())
			position=0;
		return position;
	}
	public int getPrevius(){
		if (repeat && position>=0)
			return position;
		if (random){
			if (previus==null)
				previus=new Stack<Integer>();
			if (nexts!=null)
				nexts.push(position);
			if (previus.size()>0)
				position=previus.pop();
			else{
				// With no history, it steps back one and wraps to the last item.
				position--;
				if (position<0)
					position=getCount()-1;
			}
		} else {
			position--;
			if (position<0)
				position=getCount()-1;
		}
		if (position<0 || position>=getCount())
			position=0;
		return position;
	}

	void prepareRandom(){
		// Rebuilds when the list size changes or every index has been drawn; with 10 items, the
		// eleventh draw finds the vector empty and refills it.
		if (countOld!=getCount() || randomVector.size()==0){
			DatabaseHelper db=new DatabaseHelper(getApplicationContext());
			countOld=getCount();
			randomVector.removeAllElements();
			// With noplay_last_played set to "S", items whose ids are recorded as played go into
			// previus and not into the pool, so only going back reaches them.
			if ("S".equals(db.getValue("noplay_last_played"))){
				for (int i=0;i<countOld;i++)
					if (db.isPlayed(getID(i)))
						previus.add(i);
					else
						randomVector.add(i);
			} else
				for (int i=0;i<countOld;i++)
					randomVector.add(i);
			// The played table is cleared once it has been read; onDestroy writes it again.
			db.deletePlayed();
			db.close();
		}
	}
	int getNextRandom(){
		prepareRandom();
		if (randomVector.size()==0)
			return 0;
		else if (randomVector.size()==1)
			return randomVector.remove(0);
		// Math.random is below 1, so i falls from 0 to size-1.
		int i=(int)(Math.random()*randomVector.size());
		if (i==randomVector.size())
			i=0;
		return randomVector.remove(i);
	}
	@Override
	public void onDestroy(){
		DatabaseHelper db=new DatabaseHelper(getApplicationContext());
		int id;
		db.deletePlayed();
		if ("S".equals(db.getValue("noplay_last_played"))){
			// Each history position is turned into a media id; results of 0 or below, such as -1
			// for a position out of range, are not stored.
			for(int tempPos:previus){
				id=getID(tempPos);
				if (id>0)
					db.addPlayed(id);
			}
		}
		db.close();
		// Callers stop using this service, unless a newer one took its place
		if (istanza==this)
			istanza=null;
	}
}
