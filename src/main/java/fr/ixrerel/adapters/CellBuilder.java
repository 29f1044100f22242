/*
 * Builds and recycles the row and grid views that list adapters show for tracks, albums, artists,
 * playlists and the player, through static methods that take the adapter's convertView and return
 * the view to display. Two private helpers inflate a layout once and store a holder of its child
 * views in the view's tag; getDragView also creates add, share, delete and open click listeners
 * whose media is reset on every bind. fillHolder then writes the cover, title, subtitle, number
 * and availability overlay shared by most cells. Cells that react to player or offline events
 * register one pooled callback per holder with the PoolCellCommunicator and point it at the
 * current media id on each bind.
 */
package fr.ixrerel.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.teltaria.android.list.CellObjectClickListener;
import fr.teltaria.android.list.PoolCellCommunicator;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.activities.AddMediaActivity;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.MediaHelper;
import fr.ixrerel.application.Player;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.views.DragMenuCell;
import fr.ixrerel.views.PlayAnim;

/**
 * Holds only static builders and no instance state, so all per-view state lives in the holders
 * attached to the views' tags.
 */
public class CellBuilder {

    /**
     * Album track row with a drag menu. cellView must be null or a view built earlier by
     * getDragView, since its tag is cast to DragCellHolder. The listeners get the track first,
     * then the pooled callback and play animation are set, then fillHolder writes text and cover,
     * and dragView.init runs last on the filled cell.
     */
    public static View getAlbumTrackCell(Media track, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {
        //get the view (existing or create it)
        cellView = getDragView(cellView, context, R.layout.cell_album_track, parent);
        //set the comminicator of the cell
        final DragMenuCell dragView = (DragMenuCell) cellView;
        // Set on every bind, not only at inflation, so a recycled view uses the communicator
        // passed in this call.
        dragView.setPoolCommunicator(poolCommunicator);

        final DragCellHolder holder = (DragCellHolder) cellView.getTag();
        //object link on the listener
        holder.addListener.setData(track);
        holder.shareListener.setData(track);
        holder.deleteListener.setData(track);
        holder.mainListener.setData(track);

        //bind the cell in order to receive update messages (targetID 0 = new track is playing)
        if (holder.cellPooled == null) {
            // Created once per holder and registered once, so a recycled view adds no second
            // callback; the id it compares against is replaced below on every bind.
            holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                @Override
                public void onCellMessage(int targetId, Object... args) {
                    switch (targetId) {
                        case Constants.TRACK_CHANGE_MESSAGE:
                            // new track is playing, we check if we must show the playing animation:
                            if (holder.cellPooled.getData().equals(((Media)args[0]).getId())) {
                                holder.playAnim.play();
                            } else {
                                holder.playAnim.stop();
                            }
                            break;
                        default:
                            // Pause and resume only touch a row whose animation view is visible;
                            // rows that are not showing it ignore these messages.
                            if (holder.playAnim.getVisibility() == View.VISIBLE) {
                                switch (targetId) {
                                    case Constants.TRACK_PAUSED_MESSAGE:
                                        holder.playAnim.pause();
                                        break;
                                    case Constants.TRACK_RESUME_MESSAGE:
                                        holder.playAnim.play();
                                        break;
                                }
                            }
                            break;
                    }
                }
            };
            poolCommunicator.addCellToPool(holder.cellPooled);
        }
        // Without this a recycled row would keep reacting to the track it showed before.
        holder.cellPooled.setData(track.getId());
        //show or hide the playing animation:
        if (track.getId() == Player.getInstance().getCurrentPlayingTrackId()) {
            holder.playAnim.play();
            if (!Player.getInstance().isPlaying()) {
                holder.playAnim.pause();
            }
        } else {
            holder.playAnim.stop();
        }

        //fill the cell with the right info
        fillHolder(context, (CellHolder)cellView.getTag(), position, track, false, false);

        // Called only after the holder is filled and the listeners are bound.
        dragView.init();

        if (holder.disabled != null) {
            // This casts every item to Track, so a Media that is not a Track throws
            // ClassCastException whenever the layout contains a disabled view.
            holder.disabled.setVisibility(!"NO".equals(((Track) track).getSwDataTrack().getSubscriptionStreamingRight()) ? View.GONE : View.VISIBLE);
        }

        return cellView;
    }

    /**
     * Playlist track row with a drag menu but no pooled callback, so it never shows playback
     * changes; it fills the holder before binding the listeners and upper-cases the subtitle.
     */
    public static View getPlaylistCell(Media track, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {

        //get the view (existing or create it)
        cellView = getDragView(cellView, context, R.layout.cell_playlist_track, parent);
        //set the comminicator of the cell
        final DragMenuCell dragView = (DragMenuCell) cellView;
        dragView.setPoolCommunicator(poolCommunicator);

        //fill the cell with the right info
        fillHolder(context, (CellHolder)cellView.getTag(), position, track, false, true);

        final DragCellHolder holder = (DragCellHolder) cellView.getTag();

        //object link on the listener
        holder.addListener.setData(track);
        holder.shareListener.setData(track);
        holder.deleteListener.setData(track);
        holder.mainListener.setData(track);

        dragView.init();

        return cellView;
    }

    /**
     * Row for a playlist the user owns: besides the drag menu it drives downloadIcon from offline
     * events and from showOffline, and it is the only builder that gives deleteListener a
     * communicator.
     */
    public static View getOwnPlaylistCell(Media track, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator, boolean showOffline) {
        //get the view (existing or create it)
        cellView = getDragView(cellView, context, R.layout.cell_own_playlist_track, parent);
        final DragMenuCell dragView = (DragMenuCell) cellView;
        final DragCellHolder holder = (DragCellHolder) cellView.getTag();

        //create (and link to the cell) a pooled holder to listen to communication seg, targets:
        // - 5: waiting for download
        // - 6: downloaded
        if (holder.cellPooled == null) {
            holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                @Override
                public void onCellMessage(int targetId, Object... args) {
                    // TRACK_OFFLINE and TRACK_NOT_OFFLINE apply to every registered row whatever
                    // their arguments; the other targets only touch the row whose id equals
                    // args[0].
                    if (targetId == Constants.TRACK_OFFLINE) { // 7: the sync process started
                        //must we consider the track 'downloaded' or just 'downloading'
                        holder.downloadIcon.setImageResource(SwOfflineManager.getInstance().isTrackOffline(""+holder.cellPooled.getData()) ? R.drawable.temp_ic_track_downloaded : R.drawable.temp_ic_track_downloading);
                        //show the download icon
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    } else if (targetId == Constants.TRACK_NOT_OFFLINE) { // 8: the sync process stopped
                        //hide the download icon
                        holder.downloadIcon.setVisibility(View.GONE);
                    } else if (args != null && args.length > 0 && holder.cellPooled.getData().equals(args[0])) {
                        // Reached only when args[0] equals this row's Integer id through
                        // Integer.equals, so the sender must pass an Integer; a String "42" would
                        // never match id 42.
                        switch (targetId) {
                            case Constants.TRACK_DOWNLOADING: // 5: waiting for download
                                holder.downloadIcon.setImageResource(R.drawable.temp_ic_track_downloading);
                                break;
                            case Constants.TRACK_DOWNLOADED: // 6: downloaded
                                holder.downloadIcon.setImageResource(R.drawable.temp_ic_track_downloaded);
                                break;
                        }
                    }
                }
            };
            // Registered once, right after creation; later binds only change the stored id.
            poolCommunicator.addCellToPool(holder.cellPooled);
        }
        //initial state of the download icon: visible (must we show the 'downloaded' or 'downloading' icon") or hidden
        if (showOffline) {
            // Offline state is looked up by the decimal string of the id, for example id 42 as
            // "42": a track stored offline gets the downloaded icon, any other the downloading
            // one.
            holder.downloadIcon.setImageResource(SwOfflineManager.getInstance().isTrackOffline(""+track.getId()) ? R.drawable.temp_ic_track_downloaded : R.drawable.temp_ic_track_downloading);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row that showed the icon does not keep it.
            holder.downloadIcon.setVisibility(View.GONE);
        }
        //set the comminicator of the cell
        dragView.setPoolCommunicator(poolCommunicator);

        //fill the cell with the right info
        fillHolder(context, (CellHolder)cellView.getTag(), position, track, false, true);

        //update the pooledcell with the right id
        holder.cellPooled.setData(track.getId());
        //object link on the listener
        holder.addListener.setData(track);
        holder.shareListener.setData(track);
        holder.deleteListener.setData(track);
        holder.mainListener.setData(track);
        // deleteListener.onClick sends DELETE_TRACK_MESSAGE through getCommunicator(), and among
        // these builders only this one sets that communicator.
        holder.deleteListener.setCommunicator(poolCommunicator);

        dragView.init();

        return cellView;
    }

    /**
     * Plain cell with no pool or drag menu; fillHolder alone binds it with the small cover and an
     * upper-cased subtitle.
     */
    public static View getNewsCell(Media album, View cellView, ViewGroup parent, int position, Context context) {
        cellView = getView(cellView, context, R.layout.cell_news_track, parent);
        fillHolder(context, (CellHolder)cellView.getTag(), position, album, false, true);
        return cellView;
    }

    /**
     * Player queue row: the same playing-animation logic as getAlbumTrackCell but on a plain
     * CellHolder and without a drag menu.
     */
    public static View getPlayerTrackCell(Media track, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {
        cellView = getView(cellView, context, R.layout.cell_track_player, parent);
        final CellHolder holder = (CellHolder) cellView.getTag();

        if (holder.cellPooled == null) {
            // Lazy registration as in the other builders; the stored id is replaced on each bind
            // so the callback follows the row's current track.
            holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                @Override
                public void onCellMessage(int targetId, Object... args) {
                    switch (targetId) {
                        case Constants.TRACK_CHANGE_MESSAGE:
                            // new track is playing, we check if we must show the playing animation:
                            if (holder.cellPooled.getData().equals(((Media)args[0]).getId())) {
                                holder.playAnim.play();
                            } else {
                                holder.playAnim.stop();
                            }
                            break;
                        default:
                            if (holder.playAnim.getVisibility() == View.VISIBLE) {
                                switch (targetId) {
                                    case Constants.TRACK_PAUSED_MESSAGE:
                                        holder.playAnim.pause();
                                        break;
                                    case Constants.TRACK_RESUME_MESSAGE:
                                        holder.playAnim.play();
                                        break;
                                }
                            }
                            break;
                    }
                }
            };
            poolCommunicator.addCellToPool(holder.cellPooled);
        }
        holder.cellPooled.setData(track.getId());
        //show or hide the playing animation:
        if (track.getId() == Player.getInstance().getCurrentPlayingTrackId()) {
            holder.playAnim.play();
            if (!Player.getInstance().isPlaying()) {
                holder.playAnim.pause();
            }
        } else {
            holder.playAnim.stop();
        }

        fillHolder(context, (CellHolder)cellView.getTag(), position, track, false, true);
        return cellView;
    }

    /**
     * Inflates a layout with nothing to bind; the CellHolder tag lets it share the common
     * recycling path.
     */
    public static View getPlayerSpaceCell(View cellView, ViewGroup parent, Context context) {
        cellView = getView(cellView, context, R.layout.cell_player_space, parent);
        return cellView;
    }

    /**
     * The layout's root view is cast and used as the cover ImageView; the callback reloads the big
     * cover from the Media in args[0] on each TRACK_CHANGE_MESSAGE.
     */
    public static View getPlayerCoverCell(View cellView, ViewGroup parent, Context context, PoolCellCommunicator poolCommunicator) {

        cellView = getView(cellView, context, R.layout.cell_player_cover, parent);
        final CellHolder holder = (CellHolder) cellView.getTag();
        // As in the other builders, a recycled view keeps its pooled callback, so the pool holds
        // one per view.
        if (holder.cellPooled == null) {
            holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                @Override
                public void onCellMessage(int targetId, Object... args) {
                    switch (targetId) {
                        case Constants.TRACK_CHANGE_MESSAGE:
                            //new track started, we update the cover
                            SwImageCache.getInstance().loadImageView(holder.cover, ((Media)args[0]).getCoverUrl(true), null);
                            break;
                    }
                }
            };
        }
        // Assigned on every bind, so the callback always loads into the view this call returns.
        holder.cover = (ImageView) cellView;
        // If the player returns null, the view keeps the image it already had.
        String cover = Player.getInstance().getCurrentPlayingTrackCover(true);
        //show the cover of the current track playing if exists
        if (cover != null) {
             SwImageCache.getInstance().loadImageView(holder.cover, cover, null);
        }
        //link the cell to the pool (to receive refresh messages)
        poolCommunicator.addCellToPool(holder.cellPooled);

        return cellView;
    }

    /**
     * Home playlists row, inflated here rather than through getView because it also needs a
     * MixedimageListener and the background view. media must be a Playlist, since it is cast
     * without a check below.
     */
    public static View getPlaylistsCell(Media media, View cellView, ViewGroup parent, int position, Context context) {

        CellHolder holder;
        final Resources r = context.getResources();
        
        // A view inflated here gets cover, title, subtitle, background, animation, overlay and an
        // image listener bound to the cover, but no number view.
        if (cellView == null) {
            holder = new CellHolder();

            final LayoutInflater inflater = LayoutInflater.from(context);
            cellView = inflater.inflate(R.layout.cell_home_playlists, parent, false);
            if (cellView == null) {
                return null;
            }
            holder.cover = (ImageView) cellView.findViewById(R.id.cell_image);
            holder.title = (TextView) cellView.findViewById(R.id.cell_title);
            holder.subTitle = (TextView) cellView.findViewById(R.id.cell_subtitle);
            holder.background = cellView.findViewById(R.id.cell_background);
            holder.playAnim = (PlayAnim) cellView.findViewById(R.id.play_anim);
            //create the object listener to listen to image cache event
            holder.imageListener = new MediaHelper.MixedimageListener();
            holder.disabled = cellView.findViewById(R.id.disabled);
            //link th listener to the cell containing the cover:
            holder.imageListener.cover = holder.cover;

            cellView.setTag(holder);
        } else {
            // A recycled holder already showing this position returns at once, skipping the image
            // requests and text updates below; the check uses only the position, not the media.
            holder = (CellHolder) cellView.getTag();
            //if the holder already show this cell, don't update it
            if (holder.position == position) {
                return cellView;
            }
        }
        // Clears any background previously set on the cover view before the new playlist is bound.
        holder.cover.setBackgroundDrawable(null);

        //save the position
        holder.position = position;
        //download the cover if the playlist doesn't contain already a mixed cover
        holder.imageListener.playlist = (Playlist)media;
        // Runs after imageListener.playlist is set, so the track cover requests below go to a
        // listener that already holds this playlist.
        if (holder.cover != null) {
            // A cover URL of four characters or fewer, including an empty one, counts as missing
            // and falls through to the track covers.
            if (media.getCoverUrl(false) != null && media.getCoverUrl(false).length() > 4) {
                SwImageCache.getInstance().loadImageView(holder.cover, media.getCoverUrl(false), null);
            } else {
                holder.cover.setImageDrawable(null);

                Playlist playlist = (Playlist)media;
                //playlist has no mixed cover, we download the covers of all tracks
                if (!playlist.hasMixedCover()) {
                    // Up to four track covers, indexes 0 to 3, are requested with a null target
                    // view, so each result goes to imageListener, which holds the cover view;
                    // indexes whose cover is null are skipped.
                    if (playlist.getTrackCover(0) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(0), holder.imageListener);
                    }
                    if (playlist.getTrackCover(1) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(1), holder.imageListener);
                    }
                    if (playlist.getTrackCover(2) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(2), holder.imageListener);
                    }
                    if (playlist.getTrackCover(3) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(3), holder.imageListener);
                    }
                } else {
                    //the mixed cover exists already in cache, directly show it
                    holder.cover.setImageBitmap(playlist.getMixedCover());
                }
            }
        }
        if (holder.title != null) {
            // The title is upper-cased here, unlike fillHolder, which writes it as given.
            holder.title.setText(media.getTitle().toUpperCase());
        }
        if (holder.number != null) {
            holder.number.setText("" + (position + 1));
        }

        if (holder.background != null) {
            // Backgrounds alternate by position parity: position 0 gets cell_background2, 1 gets
            // cell_background, 2 gets cell_background2 again.
            holder.background.setBackgroundDrawable(r.getDrawable(position % 2 == 0 ? R.drawable.cell_background2 : R.drawable.cell_background));
        }
        return cellView;
    }
    /**
     * Grid version of getPlaylistsCell on the cell_playlists layout, with the same position check
     * and cover logic; the title colour is set once at inflation.
     */
    public static View getPlaylistsGrid(Media media, View cellView, ViewGroup parent, int position, Context context) {

        CellHolder holder;
        final Resources r = context.getResources();

        if (cellView == null) {
            holder = new CellHolder();

            final LayoutInflater inflater = LayoutInflater.from(context);
            cellView = inflater.inflate(R.layout.cell_playlists, parent, false);
            if (cellView == null) {
                return null;
            }
            holder.cover = (ImageView) cellView.findViewById(R.id.cell_image);
            holder.title = (TextView) cellView.findViewById(R.id.cell_title);
            // Applied only when the view is inflated; recycled views keep it.
            holder.title.setTextColor(context.getResources().getColor(R.color.cell_playlists));

            //create the object listener to listen to image cache event
            holder.imageListener = new MediaHelper.MixedimageListener();
            holder.disabled = cellView.findViewById(R.id.disabled);
            //link th listener to the cell containing the cover:
            holder.imageListener.cover = holder.cover;

            cellView.setTag(holder);
        } else {
            // Same position-only shortcut as in getPlaylistsCell.
            holder = (CellHolder) cellView.getTag();
            //if the holder already show this cell, don't update it
            if (holder.position == position) {
                return cellView;
            }
        }

        //save the position
        holder.position = position;
        //download the cover if the playlist doesn't contain already a mixed cover
        holder.imageListener.playlist = (Playlist)media;
        if (holder.cover != null) {
            if (media.getCoverUrl(false) != null && media.getCoverUrl(false).length() > 4) {
                SwImageCache.getInstance().loadImageView(holder.cover, media.getCoverUrl(false), null);
            } else {
                // Cleared before the track covers are requested, so a recycled cell does not keep
                // the previous playlist's image.
                holder.cover.setImageDrawable(null);

                Playlist playlist = (Playlist)media;
                //playlist has no mixed cover, we download the covers of all tracks
                if (!playlist.hasMixedCover()) {
                    if (playlist.getTrackCover(0) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(0), holder.imageListener);
                    }
                    if (playlist.getTrackCover(1) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(1), holder.imageListener);
                    }
                    if (playlist.getTrackCover(2) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(2), holder.imageListener);
                    }
                    if (playlist.getTrackCover(3) != null) {
                        SwImageCache.getInstance().loadImageView(null, playlist.getTrackCover(3), holder.imageListener);
                    }
                } else {
                    //the mixed cover exists already in cache, directly show it
                    holder.cover.setImageBitmap(playlist.getMixedCover());
                }
            }
        }
        if (holder.title != null) {
            holder.title.setText(media.getTitle().toUpperCase());
        }
        if (holder.number != null) {
            holder.number.setText("" + (position + 1));
        }

        if (holder.background != null) {
            holder.background.setBackgroundDrawable(r.getDrawable(position % 2 == 0 ? R.drawable.cell_background2 : R.drawable.cell_background));
        }
        return cellView;
    }

    /**
     * Artist row bound by fillHolder with the small cover and the subtitle as given.
     */
    public static View getArtistCell(Media artist, View cellView, ViewGroup parent, int position, Context context) {
        cellView = getView(cellView, context, R.layout.cell_artist, parent);
        fillHolder(context, (CellHolder)cellView.getTag(), position, artist, false, false);
        return cellView;
    }

    /**
     * Same binding as getArtistCell on the search result layout.
     */
    public static View getResultArtistCell(Media artist, View cellView, ViewGroup parent, int position, Context context) {
        cellView = getView(cellView, context, R.layout.cell_artist_result, parent);
        fillHolder(context, (CellHolder)cellView.getTag(), position, artist, false, false);
        return cellView;
    }

    /**
     * Album row with a drag menu. fillHolder writes the subtitle, which is then replaced by the
     * upper-cased artist name, so getArtist must not return null.
     */
    public static View getAlbumCell(Media album, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {
        cellView = getDragView(cellView, context, R.layout.cell_album, parent);
        DragMenuCell dragView = (DragMenuCell) cellView;
        dragView.setPoolCommunicator(poolCommunicator);

        fillHolder(context, (CellHolder)cellView.getTag(), position, album, false, true);
        final DragCellHolder holder = (DragCellHolder) cellView.getTag();
        //the difference between this cell and another is it shows the artist:
        holder.subTitle.setText(album.getArtist().toUpperCase());

        holder.addListener.setData(album);
        holder.shareListener.setData(album);
        holder.deleteListener.setData(album);
        holder.mainListener.setData(album);

        dragView.init();

        // The same object as cellView, returned through its DragMenuCell cast.
        return dragView;
    }

    /**
     * Track row with a drag menu, playing animation and availability overlay; it accepts Track and
     * SearchResult items, whose streaming right is read from different sources.
     */
    public static View getTrackCell(Media track, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {
        cellView = getDragView(cellView, context, R.layout.cell_track, parent);
        DragMenuCell dragView = (DragMenuCell) cellView;
        dragView.setPoolCommunicator(poolCommunicator);

        fillHolder(context, (CellHolder)cellView.getTag(), position, track, false, false);

        final DragCellHolder holder = (DragCellHolder) cellView.getTag();
        //the difference between this cell and another is it shows the artist:
        holder.subTitle.setText(track.getArtist().toUpperCase());

        holder.addListener.setData(track);
        holder.shareListener.setData(track);
        holder.deleteListener.setData(track);
        holder.mainListener.setData(track);

        if (holder.cellPooled == null) {
            holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                @Override
                public void onCellMessage(int targetId, Object... args) {
                    switch (targetId) {
                        case Constants.TRACK_CHANGE_MESSAGE:
                            // new track is playing, we check if we must show the playing animation:
                            if (holder.cellPooled.getData().equals(((Media)args[0]).getId())) {
                                holder.playAnim.play();
                            } else {
                                holder.playAnim.stop();
                            }
                            break;
                        default:
                            if (holder.playAnim.getVisibility() == View.VISIBLE) {
                                switch (targetId) {
                                    case Constants.TRACK_PAUSED_MESSAGE:
                                        holder.playAnim.pause();
                                        break;
                                    case Constants.TRACK_RESUME_MESSAGE:
                                        holder.playAnim.play();
                                        break;
                                }
                            }
                            break;
                    }
                }
            };
            poolCommunicator.addCellToPool(holder.cellPooled);
        }
        holder.cellPooled.setData(track.getId());
        //show or hide the playing animation:
        if (track.getId() == Player.getInstance().getCurrentPlayingTrackId()) {
            holder.playAnim.play();
            if (!Player.getInstance().isPlaying()) {
                holder.playAnim.pause();
            }
        } else {
            holder.playAnim.stop();
        }

        dragView.init();

        // Applies the overlay again after init with the same rule as fillHolder: shown only when
        // the streaming right is exactly "NO", hidden for any other value including null; other
        // Media types are left unchanged.
        if (holder.disabled != null) {
            if (track instanceof Track) {
                holder.disabled.setVisibility(!"NO".equals(((Track) track).getSwDataTrack().getSubscriptionStreamingRight()) ? View.GONE : View.VISIBLE);
            } else if (track instanceof SearchResult) {
                holder.disabled.setVisibility(!"NO".equals(((SearchResult) track).getSwDataSearchPredictive().getSubscriptionStreamingRight()) ? View.GONE : View.VISIBLE);
            }
        }


        return cellView;
    }

    /**
     * Identical to getTrackCell except for the cell_track_result layout.
     */
    public static View getResultTrackCell(Media track, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {
        cellView = getDragView(cellView, context, R.layout.cell_track_result, parent);
        DragMenuCell dragView = (DragMenuCell) cellView;
        dragView.setPoolCommunicator(poolCommunicator);

        fillHolder(context, (CellHolder)cellView.getTag(), position, track, false, false);

        final DragCellHolder holder = (DragCellHolder) cellView.getTag();
        //the difference between this cell and another is it shows the artist:
        holder.subTitle.setText(track.getArtist().toUpperCase());

        holder.addListener.setData(track);
        holder.shareListener.setData(track);
        holder.deleteListener.setData(track);
        holder.mainListener.setData(track);

        if (holder.cellPooled == null) {
            holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                @Override
                public void onCellMessage(int targetId, Object... args) {
                    switch (targetId) {
                        case Constants.TRACK_CHANGE_MESSAGE:
                            // new track is playing, we check if we must show the playing animation:
                            if (holder.cellPooled.getData().equals(((Media)args[0]).getId())) {
                                holder.playAnim.play();
                            } else {
                                holder.playAnim.stop();
                            }
                            break;
                        default:
                            if (holder.playAnim.getVisibility() == View.VISIBLE) {
                                switch (targetId) {
                                    case Constants.TRACK_PAUSED_MESSAGE:
                                        holder.playAnim.pause();
                                        break;
                                    case Constants.TRACK_RESUME_MESSAGE:
                                        holder.playAnim.play();
                                        break;
                                }
                            }
                            break;
                    }
                }
            };
            poolCommunicator.addCellToPool(holder.cellPooled);
        }
        holder.cellPooled.setData(track.getId());
        //show or hide the playing animation:
        if (track.getId() == Player.getInstance().getCurrentPlayingTrackId()) {
            holder.playAnim.play();
            if (!Player.getInstance().isPlaying()) {
                holder.playAnim.pause();
            }
        } else {
            holder.playAnim.stop();
        }

        dragView.init();

        if (holder.disabled != null) {
            if (track instanceof Track) {
                holder.disabled.setVisibility(!"NO".equals(((Track) track).getSwDataTrack().getSubscriptionStreamingRight()) ? View.GONE : View.VISIBLE);
            } else if (track instanceof SearchResult) {
                holder.disabled.setVisibility(!"NO".equals(((SearchResult) track).getSwDataSearchPredictive().getSubscriptionStreamingRight()) ? View.GONE : View.VISIBLE);
            }
        }


        return cellView;
    }

    /**
     * Navigation drawer row. Only a Playlist gets the sync icon and pooled callback; any other
     * Media is bound by fillHolder alone.
     */
    public static View getNavigationPlaylistCell(Media playlist, View cellView, ViewGroup parent, int position, Context context, PoolCellCommunicator poolCommunicator) {
        cellView = getView(cellView, context, R.layout.cell_navigation_playlist, parent);
        CellHolder holder = (CellHolder) cellView.getTag();

        if (playlist instanceof Playlist) {
            if (holder.cellPooled == null) {
                holder.cellPooled = new PoolCellCommunicator.CellPooledHolded<Integer>() {
                    @Override
                    public void onCellMessage(int targetId, Object... args) {
                        //do nothing in every case, except if tragetid is 9 or 8 (specific to the synchronisation):
                        if (targetId == Constants.PLAYLIST_DOWNLOAD_PROGRESS) {
                            // 9: the playlist is being synchronized (downloading tracks), we update the images according to the progression
                            //check that the playlistId linked to the cell is the same as the synchronization:
                            if(args.length > 0 && args[0].equals(""+holder.cellPooled.getData())) {
                                // The icon becomes synchronized once every child is offline, for
                                // example 10 of 10, and synchronizing before that, for example 3
                                // of 10.
                                if (((Playlist) playlist).getOfflineTrackCount() == ((Playlist) playlist).getChildrenCount()) {
                                    holder.icon.setImageResource(R.drawable.navigationdrawable_ic_playlist_synchronized);
                                } else {
                                    holder.icon.setImageResource(R.drawable.navigationdrawable_ic_playlist_synchronizing);
                                }
                            }
                        } else if (targetId == Constants.TRACK_NOT_OFFLINE) {
                            //8: a synchronization process is over, check if the cell should be updated
                            if (args.length > 0 && args[0].equals(holder.cellPooled.getData())) {
                                // Here args[0] is compared with the Integer id itself, while the
                                // progress branch compares it with the id's string form, so the
                                // two messages must carry the id in those two types.
                                holder.icon.setImageResource(R.drawable.navigationdrawable_ic_playlist_pressed);
                            }
                        }
                    }
                };
                poolCommunicator.addCellToPool(holder.cellPooled);
            }
            // Initial icon from the offline manager, keyed by the id as a string: a stored offline
            // playlist shows synchronized, otherwise the plain pressed icon.
            if (SwOfflineManager.getInstance().getOfflinePlaylist("" + playlist.getId()) != null) {
                holder.icon.setImageResource(R.drawable.navigationdrawable_ic_playlist_synchronized);
            } else {
                holder.icon.setImageResource(R.drawable.navigationdrawable_ic_playlist_pressed);
            }
            //update the reference to the playlist:
            holder.cellPooled.setData(playlist.getId());
        }
        // Runs for every media type, after the playlist-only part.
        fillHolder(context, holder, position, playlist, false, false);
        return cellView;
    }

    /**
     * Child views found at inflation plus per-row state. Any view the layout lacks stays null,
     * which is why the binders check each field before use.
     */
    private static class CellHolder {
        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public TextView number;
        public View background;
        public PlayAnim playAnim;
        /**
         * Last bound position, read by the playlist builders to skip rebinding; it stays 0 in
         * holders whose builders never set it.
         */
        public int position;
        public ImageView icon;
        /**
         * Created only by the playlist builders; it receives the track cover images requested for
         * the playlist.
         */
        public MediaHelper.MixedimageListener imageListener;
        public View disabled;
        /**
         * Created lazily by builders that listen to the pool; its Integer data is the id of the
         * media the row currently shows.
         */
        public PoolCellCommunicator.CellPooledHolded<Integer> cellPooled;
    }

    /**
     * Top track cell with the big cover and an upper-cased subtitle; position 0 is numbered "1 -".
     */
    public static View getTop10Cell(Media album, View cellView, ViewGroup parent, int position, Context context) {
        cellView = getView(cellView, context, R.layout.cell_top_track, parent);
        fillHolder(context, (CellHolder)cellView.getTag(), position, album, true, true);
        return cellView;
    }

    /**
     * Inflated here rather than through getView so the cover goes through
     * BaseUtils.squarizeImageView once, at creation. There is no position check, so every call
     * rebinds through fillHolder with the big cover.
     */
    public static View getArtistAlbumCell(Media album, View cellView, ViewGroup parent, int position, Context context) {
        CellHolder holder;

        if (cellView == null) {
            holder = new CellHolder();

            final LayoutInflater inflater = LayoutInflater.from(context);
            cellView = inflater.inflate(R.layout.cell_artist_album, parent, false);
            if (cellView == null) {
                return null;
            }

            holder.number = (TextView) cellView.findViewById(R.id.cell_number);
            holder.cover = (ImageView) cellView.findViewById(R.id.cell_image);
            holder.title = (TextView) cellView.findViewById(R.id.cell_title);
            holder.subTitle = (TextView) cellView.findViewById(R.id.cell_subtitle);
            holder.background = cellView.findViewById(R.id.cell_background);
            holder.playAnim = (PlayAnim) cellView.findViewById(R.id.play_anim);
            holder.disabled = cellView.findViewById(R.id.disabled);

            cellView.setTag(holder);

            BaseUtils.squarizeImageView(holder.cover, true);
        }
        fillHolder(context, (CellHolder)cellView.getTag(), position, album, true, false);
        
        return cellView;
    }

    /**
     * The root of cell_more is cast to Button, so it must be one; the text resource is applied on
     * every call, and a failed inflation gives null.
     */
    public static View getMoreCell(View cellView, ViewGroup parent, Context context, int textResId) {
        Button more = (Button) getView(cellView, context, R.layout.cell_more, parent);
        if (more == null) {
            return null;
        }
        more.setText(textResId);

        return more;
    }

    /**
     * The three add-to builders share one layout and differ only in icon and text; this one shows
     * an existing playlist's title.
     */
    public static View getAddToPlaylistCell(View cellView, ViewGroup parent, Context context, Media playlist) {
        cellView = getView(cellView, context, R.layout.cell_add_to_playlist, parent);
        CellHolder holder = (CellHolder) cellView.getTag();

        holder.cover.setImageResource(R.drawable.player_action_ic_add_to_existing_playlist);
        holder.title.setText(playlist.getTitle());

        return cellView;
    }

    public static View getCreatePlaylistCell(View cellView, ViewGroup parent, Context context) {
        cellView = getView(cellView, context, R.layout.cell_add_to_playlist, parent);
        CellHolder holder = (CellHolder) cellView.getTag();

        // Text and icon are written on every bind because the recycled view may have come from
        // another add-to builder.
        holder.title.setText(R.string.create_playlist);
        holder.cover.setImageResource(R.drawable.player_action_ic_addplaylist);

        return cellView;
    }

    public static View getAddToPlayqueueCell(View cellView, ViewGroup parent, Context context) {
        cellView = getView(cellView, context, R.layout.cell_add_to_playlist, parent);
        CellHolder holder = (CellHolder) cellView.getTag();

        holder.title.setText(R.string.add_to_playqueue);
        // Allows the label up to two lines.
        holder.title.setMaxLines(2);
        holder.cover.setImageResource(R.drawable.player_action_ic_addtocurrent);

        return cellView;
    }

    /**
     * Writes the fields most cells share, checking each holder field for null so one method serves
     * layouts that lack some views. isBigCover picks which cover URL is loaded and
     * setSubtitleUpperCase whether the subtitle is upper-cased.
     */
    private static void fillHolder(Context context, CellHolder holder, int position, Media media, boolean isBigCover, boolean setSubtitleUpperCase) {
        //show the cover
        if (holder.cover != null) {
            // With no usable URL (null, or four characters or fewer) the cover is left as it was;
            // otherwise it is cleared before the new load is requested.
            if (media.getCoverUrl(isBigCover) != null && media.getCoverUrl(isBigCover).length() > 4) {
                holder.cover.setImageDrawable(null);
                SwImageCache.getInstance().loadImageView(holder.cover, media.getCoverUrl(isBigCover), null);
            }
        }
        //title
        if (holder.title != null) {
            holder.title.setText(media.getTitle());
        }
        //subtitle
        if (holder.subTitle != null) {
            // getSubtitle must not return null when the layout has a subtitle view and
            // upper-casing is requested.
            holder.subTitle.setText(setSubtitleUpperCase? media.getSubtitle().toUpperCase():media.getSubtitle());
        }
        //number
        if (holder.number != null) {
            // Numbering is one-based with a trailing dash: position 0 shows "1 -", position 9
            // shows "10 -".
            holder.number.setText((position + 1) + " -");
        }

        // The overlay is visible only when the streaming right is exactly "NO"; any other value,
        // including null, hides it. The Track and SearchResult branches state the same rule in
        // opposite forms, and other Media types leave the view unchanged.
        if (holder.disabled != null) {
            if (media instanceof Track) {
                holder.disabled.setVisibility("NO".equals(((Track) media).getSwDataTrack().getSubscriptionStreamingRight()) ? View.VISIBLE : View.GONE);
            } else if (media instanceof SearchResult) {
                holder.disabled.setVisibility(!"NO".equals(((SearchResult) media).getSwDataSearchPredictive().getSubscriptionStreamingRight()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Inflates viewRes once and tags it with a CellHolder of the common child views. A non-null
     * cellView is returned untouched, so it must have been built for the same layout; null comes
     * back only if inflation gives null.
     */
    private static View getView(View cellView, Context context, int viewRes, ViewGroup viewGroup) {
        CellHolder holder;

        if (cellView == null) {
            holder = new CellHolder();

            final LayoutInflater inflater = LayoutInflater.from(context);
            // Uses the parent for layout parameters without attaching the view, as an adapter row
            // must not be attached by its builder.
            cellView = inflater.inflate(viewRes, viewGroup, false);
            if (cellView == null) {
                return null;
            }

            holder.number = (TextView) cellView.findViewById(R.id.cell_number);
            holder.cover = (ImageView) cellView.findViewById(R.id.cell_image);
            holder.title = (TextView) cellView.findViewById(R.id.cell_title);
            holder.subTitle = (TextView) cellView.findViewById(R.id.cell_subtitle);
            holder.playAnim = (PlayAnim) cellView.findViewById(R.id.play_anim);
            holder.disabled = cellView.findViewById(R.id.disabled);

            holder.icon = (ImageView) cellView.findViewById(R.id.icon);

            cellView.setTag(holder);
        }

        return cellView;
    }

    /**
     * Adds the four drag-menu listeners, created once per view in getDragView, and the download
     * icon used by getOwnPlaylistCell.
     */
    private static class DragCellHolder extends CellHolder {
        public CellObjectClickListener<Media> addListener;
        public CellObjectClickListener<Media> shareListener;
        public CellObjectClickListener<Media> deleteListener;
        public CellObjectClickListener<Media> mainListener;
        public ImageView downloadIcon;
    }

    /**
     * Like getView but for rows with a drag menu: it also finds the background and download icon,
     * creates the four click listeners and attaches them to the menu buttons and the main cell
     * wherever the layout has them.
     */
    private static View getDragView(View cellView, final Context context, int viewRes, ViewGroup viewGroup) {
        DragCellHolder holder;

        if (cellView == null) {
            holder = new DragCellHolder();

            final LayoutInflater inflater = LayoutInflater.from(context);
            cellView = inflater.inflate(viewRes, viewGroup, false);
            if (cellView == null) {
                return null;
            }

            holder.number = (TextView) cellView.findViewById(R.id.cell_number);
            holder.cover = (ImageView) cellView.findViewById(R.id.cell_image);
            holder.title = (TextView) cellView.findViewById(R.id.cell_title);
            holder.subTitle = (TextView) cellView.findViewById(R.id.cell_subtitle);
            holder.background = cellView.findViewById(R.id.cell_background);
            holder.playAnim = (PlayAnim) cellView.findViewById(R.id.play_anim);
            holder.disabled = cellView.findViewById(R.id.disabled);
            holder.downloadIcon = (ImageView) cellView.findViewById(R.id.download_icon);

            holder.addListener = new CellObjectClickListener<Media>() {
                @Override
                public void onClick(View view) {
                    // The context is read back through refContext; the click is ignored when it is
                    // no longer available or no media has been bound yet.
                    Context ctx = refContext.get();
                    if (data != null && ctx != null) {
                        Intent addIntent = new Intent(ctx, AddMediaActivity.class);
                        addIntent.putExtra(Constants.EXTRA_MEDIA, data);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing AddMediaActivity, closing
                        // the activities above it, rather than stacking a new one.
                        addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        addIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ctx.startActivity(addIntent);
                    }
                }
            };
            holder.addListener.setContext(context);
            holder.mainListener = new CellObjectClickListener<Media>() {
                @Override
                public void onClick(View view) {
                    Context ctx = refContext.get();
                    if (data != null && ctx != null) {
                        MediaHelper.openMedia(ctx, data);
                    }
                }
            };
            holder.mainListener.setContext(context);
            holder.deleteListener = new CellObjectClickListener<Media>() {
                @Override
                public void onClick(View view) {
                    // Sends DELETE_TRACK_MESSAGE with the bound media through getCommunicator(),
                    // so a communicator must have been set; only getOwnPlaylistCell sets one.
                    getCommunicator().sendMessageToCell(null, Constants.DELETE_TRACK_MESSAGE, data);
                }
            };
            holder.deleteListener.setContext(context);
            holder.shareListener = new CellObjectClickListener<Media>() {
                @Override
                public void onClick(View view) {
                    Context ctx = refContext.get();
                    if (data != null && ctx != null) {
                        Resources r = ctx.getResources();
                        // The shared text is formatted from the media's title and subtitle, and
                        // the app URL string is passed alongside it.
                        IxreRelGlobal.share(ctx, r.getString(R.string.share_message2, data.getTitle(), data.getSubtitle()), r.getString(R.string.ixrerel_url));
                    }
                }
            };
            holder.shareListener.setContext(context);

            View addView = cellView.findViewById(R.id.cell_settings_add);
            View shareView = cellView.findViewById(R.id.cell_settings_share);
            View deleteView = cellView.findViewById(R.id.cell_settings_delete);
            View mainCell = cellView.findViewById(R.id.main_cell);

            if (addView != null) {
                // Login is checked only when the view is inflated, so a recycled view keeps the
                // visibility chosen then.
                if (!Connection.isLoggedIn()) {
                    addView.setVisibility(View.GONE);
                }
                addView.setOnClickListener(holder.addListener);
            }
            if (deleteView != null) {
                deleteView.setOnClickListener(holder.deleteListener);
            }
            if (shareView != null) {
                shareView.setOnClickListener(holder.shareListener);
            }
            if (mainCell != null) {
                mainCell.setOnClickListener(holder.mainListener);
            }

            // The tag is set last, after every listener is attached, so getTag on a drag view
            // returned from here yields a complete DragCellHolder.
            cellView.setTag(holder);
        }

        return cellView;
    }
}
