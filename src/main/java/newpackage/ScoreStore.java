/*
 * Keeps 19 integer scores in a record store, one int per record addressed as index plus 1;
 * clearScores zeroes every slot and getScore reads one back. Errors are swallowed, so a failed
 * read yields 0.
 */
package newpackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore
{

  RecordStore
              store=null;
  private String
              storeName = "GAMESCORE";

  public ScoreStore()
  {
    try
    {
      // Passing true creates the store when absent; if opening fails, store stays null and later
      // calls end in their catch blocks.
      store = RecordStore.openRecordStore(storeName, true);
    }
    catch (Exception e)
    {
    }
  }

  public final void clearScores(final int length)
  {
    int newStore[] = new int[19];
    for (int i=0;i<newStore.length;i++)
    {
      newStore[i]=0;
    }
    final int[] s = newStore;

    try
    {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(baos);
      byte[] score;

      for (int i = 0; i < s.length; i++)
      {
        dos.writeInt(s[i]);
        dos.flush();
        // Each record holds just the 4 bytes of one writeInt; the reset below empties the buffer
        // for the next slot.
        score = baos.toByteArray();
        // Overwrites the slots that exist and adds the missing ones, so the store keeps 19 records.
        if (i < store.getNumRecords())
        {
          store.setRecord(i+1, score, 0, score.length);
        }
        else
        {
          store.addRecord(score, 0, score.length);
        }
        baos.reset();
      }

      baos.close();
      dos.close();
    }
    catch (Exception e)
    {
    }
  }

  public final int getScore(final int i)
  {
    int l = 0;
    try
    {
       // readInt takes the first 4 bytes copied here; a record over 50 bytes makes getRecord
       // throw, returning 0.
       final byte[] data = new byte[50];
       final ByteArrayInputStream bais = new ByteArrayInputStream(data);
       final DataInputStream dis = new DataInputStream(bais);

      store.getRecord(i+1,data, 0);
      l= dis.readInt();

      bais.reset();
      bais.close();
      dis.close();
    }
    catch (Exception e) {}

    return l;
  }
}
