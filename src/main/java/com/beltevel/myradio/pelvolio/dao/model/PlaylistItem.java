package com.beltevel.myradio.pelvolio.dao.model;

/**
 * An entry of InterruptPlaylistData.
 */
public class PlaylistItem {
}
