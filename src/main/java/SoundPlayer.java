/*
 * Keeps a fixed set of media players indexed by sound number, built from parallel arrays of file
 * names and MIME types given to init. The players are created from resources under /music/, and
 * MIDI players are set to loop forever. Callers request a sound through setPendingIndex, and
 * playPending starts it only while playEnabled is set. Volume is applied to MIDI players when it
 * changes and when they start, but to WAV players only when they start.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
   public static final String WAV_MIME = "audio/x-wav";
   public static final String MIDI_MIME = "audio/midi";
   /**
    * players, fileNames and mimeTypes are parallel arrays indexed by sound number. players is null
    * before init and after release.
    */
   private static Player[] players;
   private static String[] fileNames;
   private static String[] mimeTypes;
   /**
    * Index of the most recently started MIDI sound, or -1 after release or before any MIDI has
    * played.
    */
   public static byte activeMidiIndex = -1;
   public static boolean playEnabled = false;
   private static byte pendingIndex = -1;
   private static byte midiVolume = 10;
   private static byte wavVolume = 10;
   /**
    * Guards the recovery retry in play so that it recurses only one level deep.
    */
   private static boolean retrying = false;

   /**
    * names and types must each have at least count entries, because createPlayer reads both arrays
    * at every index.
    */
   public static void init(int count, String[] names, String[] types) {
      players = new Player[count];
      fileNames = names;
      mimeTypes = types;

      for(int index = 0; index < players.length; ++index) {
         createPlayer(index);
      }

   }

   public static void release() {
      for(int index = 0; index < players.length; ++index) {
         stopPlayer(index);
         if(players[index] != null) {
            players[index].deallocate();
            players[index] = null;
         }
      }

      players = null;
      activeMidiIndex = -1;
      pendingIndex = -1;
   }

   /**
    * Only one request is held at a time. A later call replaces an earlier request that has not yet
    * been played.
    */
   public static void setPendingIndex(int index) {
      pendingIndex = (byte)index;
   }

   public static void stop(int index) {
      stopPlayer(index);
   }

   /**
    * A request is consumed only when it is played. While playEnabled is false it stays pending
    * until playing is enabled.
    */
   public static void playPending() {
      if(playEnabled && pendingIndex != -1) {
         play(pendingIndex);
         pendingIndex = -1;
      }

   }

   public static void stopAll() {
      if(players != null) {
         for(int index = 0; index < players.length; ++index) {
            stopPlayer(index);
         }

      }
   }

   public static int getMidiVolume() {
      return midiVolume;
   }

   public static int getWavVolume() {
      return wavVolume;
   }

   /**
    * Updates the stored level and applies it at once to every existing MIDI player. Players
    * created later get it when play starts them.
    */
   public static void setMidiVolume(byte volume) {
      midiVolume = volume;

      for(int index = 0; index < players.length; ++index) {
         if(players[index] != null && mimeTypes[index].toLowerCase().endsWith(MIDI_MIME)) {
            VolumeControl control = (VolumeControl)players[index].getControl("VolumeControl");
            if(control != null) {
               control.setLevel(midiVolume);
            }
         }
      }

   }

   /**
    * Only stores the level. WAV players pick it up the next time play starts them.
    */
   public static void setWavVolume(byte volume) {
      wavVolume = volume;
   }

   private static void stopPlayer(int index) {
      if(players[index] != null) {
         try {
            players[index].stop();
         } catch (MediaException e) {
            e.printStackTrace();
         }
      }

   }

   private static void play(int index) {
      // Recreates a player that is missing or was never created. If creation fails the slot stays
      // null and nothing plays.
      if(players[index] == null) {
         createPlayer(index);
      }

      Player player = players[index];
      if(player != null) {
         try {
            player.realize();
            player.start();
            VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
            if(mimeTypes[index].toLowerCase().endsWith(MIDI_MIME)) {
               activeMidiIndex = (byte)index;
               if(control != null) {
                  control.setLevel(midiVolume);
               }
            } else if(mimeTypes[index].toLowerCase().endsWith(WAV_MIME) && control != null) {
               control.setLevel(wavVolume);
            }
         } catch (MediaException e) {
            System.out.println("PlaySound Err " + e + " FileName:" + fileNames[index] + " FileType:" + mimeTypes[index]);
            // For this one specific exception message, the player is closed, rebuilt from a fresh
            // stream and played once more. The retrying flag stops a second failure from recursing
            // again.
            if(e.toString().equals("javax.microedition.media.MediaException: -18") && !retrying) {
               player.close();
               createPlayer(index);
               retrying = true;
               play(index);
               retrying = false;
            }
         }
      }

   }

   private static InputStream openStream(int index) {
      String path = "/music/" + fileNames[index];
      // Uses the String class to load the resource, so the path is absolute from the root of the
      // application's resources.
      return "".getClass().getResourceAsStream(path);
   }

   private static void createPlayer(int index) {
      InputStream stream = openStream(index);

      try {
         players[index] = Manager.createPlayer(stream, mimeTypes[index]);
         // MIDI players loop without end (a count of -1) and are realized at creation, so they are
         // ready before play starts them.
         if(mimeTypes[index].toLowerCase().endsWith(MIDI_MIME)) {
            players[index].setLoopCount(-1);
            players[index].realize();
         }
      } catch (IOException e) {
         e.printStackTrace();
      } catch (MediaException e) {
         e.printStackTrace();
      }

   }
}
