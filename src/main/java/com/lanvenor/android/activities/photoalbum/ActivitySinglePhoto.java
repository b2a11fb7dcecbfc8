/*
 * Shows one photo of an album through a PhotoFragment built from the Nick, AlbumID and PhotoID
 * extras, and forwards album loading, photo display and photo lists to that fragment. The delete
 * menu item is hidden when the nick differs from the logged-in user's or when deletion is
 * disallowed. Deletion becomes disallowed through setDeleteAllowed or because the fragment reports
 * delete as blocked. Only setDeleteAllowed(true) sets the flag back. The fragment field is
 * assigned at the end of onCreate and re-read in onResume, and the forwarding methods need it
 * non-null.
 */
package com.lanvenor.android.activities.photoalbum;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.photoalbum.AlbumInfo;
import com.lanvenor.android.activities.photoalbum.PhotoRepository;

import java.util.List;

public class ActivitySinglePhoto extends BaseActivity {

	public ActivitySinglePhoto(){
        super("SinglePhoto");
    }
	
	/**
	 * Target of every forwarding method; it is null until onCreate finishes, and onResume
	 * reassigns it from the tag lookup.
	 */
	public PhotoFragment photoFragment;
	private String nick;
	/**
	 * This class only stores the value for callers of isFirstLoad and setFirstLoad and never
	 * changes it on its own.
	 */
	private boolean firstLoad = true;
	private String[] callerStack;
	/**
	 * Combined with the owner check to decide whether the delete item is visible; once false it
	 * stays false unless setDeleteAllowed(true) is called.
	 */
	private boolean deleteAllowed = true;

    public void loadAlbum(String aNick, String aAlbumID){
	    photoFragment.loadAlbum(aNick, aAlbumID);
    }

    public boolean isAlbumLoaded() {
        return photoFragment.isAlbumLoaded();
    }
	
	public void showPhoto(PhotoList.Photo aPhoto, View aOrigView){
		photoFragment.showPhoto(aPhoto, aOrigView);
	}
	
	public String[] getCallerStack() {
        return callerStack;
    }
	
	public PhotoFragment getPhotoFragment(){
		return photoFragment;
	}
	
	public boolean isFirstLoad(){
		return firstLoad;
	}

	public void setPhotos(List<PhotoList.Photo> aPhotos, PhotoList aPhotoList){
	    photoFragment.setPhotos(aPhotos, aPhotoList);
	}
	
	public void setActionBarTitle(String aTitle) {
	    getSupportActionBar().setTitle(aTitle);
    }
	
	public void setFirstLoad(boolean aIsFirstLoad){
		firstLoad = aIsFirstLoad;
	}

	public void setDeleteAllowed(boolean deleteAllowed) {
        this.deleteAllowed = deleteAllowed;
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the new flag takes effect
        // at once.
        supportInvalidateOptionsMenu();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.createWithLayout(savedInstanceState, R.layout.home_content, null);
	    
	    Bundle extras = getIntent().getExtras();
        // The key here is "Nick" with a capital N, unlike the "nick" used by the album detail
        // screen.
        nick = extras.getString("Nick");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        String albumID = extras.getString("AlbumID");
        String photoID = extras.getString("PhotoID");
        if (extras.containsKey("CALLERSTACK")) {
            callerStack = extras.getStringArray("CALLERSTACK");
        }
        
        // The title comes from the repository's album if it is found with a title; otherwise the
        // action bar keeps its default.
        AlbumInfo album = PhotoRepository.getInstance().findAlbum(nick, albumID);
        if (album != null && album.title != null) {
            getSupportActionBar().setTitle(album.title);
        }
        
        //create new Fragment if not already existing
        PhotoFragment curFrag = (PhotoFragment) getSupportFragmentManager().findFragmentByTag(PhotoFragment.TAG);
        // A fragment restored by the manager keeps its earlier arguments; only a newly created one
        // receives this intent's IDs.
        if(curFrag == null) {
        	curFrag = new PhotoFragment();
        	
        	Bundle frgBundle = new Bundle();
        	frgBundle.putString("Nick", nick);
        	frgBundle.putString("AlbumID", albumID);
        	frgBundle.putString("PhotoID", photoID);
        	curFrag.setArguments(frgBundle);
        }
	    
        
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment occupies content_frame before inserting this one, so a
        // restored fragment is not stacked twice.
        ftr.replace(R.id.content_frame, curFrag, curFrag.getFragmentTag());

        ftr.commit();
        // commit() is asynchronous, so the fragment may not be attached yet when the forwarding
        // methods are first called.
        photoFragment = curFrag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_photo_menu, menu);

        // The item is hidden for another user's photos (non-null nick not equal to the session
        // nick) or when deletion is disallowed; a null nick counts as the user's own.
        if ((nick != null && !nick.equals(LoginSession.getInstance().getNick())) || !deleteAllowed) {
            MenuItem item = menu.findItem(R.id.menu_item_delete_photo);
            item.setVisible(false);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home is handled by the fragment instead of the default up navigation.
            photoFragment.onHomePressed();
            break;
        case R.id.menu_item_delete_photo:
            // Löscht ein Bild aus einem Album
            photoFragment.getPhotoController().deleteCurrentPhoto();
            photoFragment.isAlbumLoaded();
            break;
        default:
            return super.onOptionsItemSelected(item);

        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// A blocked state reported by the fragment is latched into deleteAllowed, so it persists
    	// across later menu preparations.
    	if(photoFragment != null && photoFragment.isDeleteBlocked()) {
    		deleteAllowed = false;
    	}
    	if ((nick != null && !nick.equals(LoginSession.getInstance().getNick())) || !deleteAllowed) {
	        MenuItem item = menu.findItem(R.id.menu_item_delete_photo);
	        if(item != null) {
	        	item.setVisible(false);
	        }
        }
		return super.onPrepareOptionsMenu(menu);
    	
    }
    
    @Override
    protected void onResume() {
    	// Re-reads the fragment so the field matches the instance the manager holds after
    	// recreation.
    	photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag(PhotoFragment.TAG);
    	
    	// The menu is invalidated only when the flag actually flips from true to false, avoiding a
    	// rebuild on every resume.
    	if(photoFragment != null && photoFragment.isDeleteBlocked() && deleteAllowed) {
    		deleteAllowed = false;
    		supportInvalidateOptionsMenu();
    	}
    	super.onResume();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The fragment sees the focus change before the base class handles it.
        photoFragment.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
