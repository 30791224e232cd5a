/*
 * Keeps the last reading position in static fields and persists it in the ExitPosition record
 * store: record 1 holds the book name and position as name,position text, record 2 holds the flag
 * as decimal text. savePosition and saveFlag write the current static values, and loadPosition
 * reads them back into the same fields. Store errors are ignored on save and reset the fields on
 * load.
 */
package com.dradalix.ebook;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PositionStore
{
    public static int position;
    public static String bookName;
    public static int flag = 1;

    public PositionStore()
    {
        // Creating an instance resets the shared static state to its defaults.
        position = 0;
        bookName = null;
        flag = 1;
    }

    public static void savePosition()
    {
        try
        {
            // loadPosition splits at the last comma, so bookName may contain commas.
            byte[] bytes = (bookName + "," + position).getBytes();
            RecordStore positionInfo = RecordStore.openRecordStore("ExitPosition", true);
            // Record 1 is overwritten once it exists and added otherwise; the first add in an
            // empty store gets ID 1.
            if (positionInfo.getNumRecords() >= 1)
                 {
                positionInfo.setRecord(1, bytes, 0, bytes.length);
            } // end if
            else if (positionInfo.getNumRecords() <= 0)
                 {
                positionInfo.addRecord(bytes, 0, bytes.length);
            } // end else if

            positionInfo.closeRecordStore();
        } // end try
        catch (RecordStoreException ex)
        {
        } // end catch
    }// end of function

    public static void saveFlag()
    {
        try
        {
            byte[] bytes = Integer.toString(flag).getBytes();
            RecordStore recordFlag = RecordStore.openRecordStore("ExitPosition", true);
            // Record 2 is overwritten only when exactly two records exist; otherwise the flag is
            // added as a new record.
            if (recordFlag.getNumRecords() == 2)
            {
                recordFlag.setRecord(2, bytes, 0, bytes.length);
            }
            else
            {
                recordFlag.addRecord(bytes, 0, bytes.length);
            }
            recordFlag.closeRecordStore();
        } // end try
        catch (RecordStoreException ex)
        {
        } // end catch
    }// end of function

    public static void loadPosition()
    {
        try
        {
            // true creates an empty store if none exists, which leaves the fields unchanged.
            RecordStore positionInfo = RecordStore.openRecordStore("ExitPosition", true);
            if (positionInfo.getNumRecords() >= 1)
            {
                byte[] bytes = positionInfo.getRecord(1);
                if (positionInfo.getNumRecords() == 2)
                {
                    byte[] flagArray = positionInfo.getRecord(2);
                    // Trimmed before parsing, e.g. the text 1 gives flag 1.
                    flag = Integer.parseInt(new String(flagArray).trim());
                }

                positionInfo.closeRecordStore();
                String recordContent = new String(bytes).trim();

                // E.g. notes,v2.txt,350 splits into bookName notes,v2.txt and position 350.
                int seperator = recordContent.lastIndexOf(',');
                if (seperator != -1)
                {
                    bookName = recordContent.substring(0, seperator);

                    position = Integer.parseInt(recordContent.substring(seperator + 1));
                } // end if
                else
                {
                    bookName = null;
                    position = 0;
                } // end else
            } // end if
            else
            {
                positionInfo.closeRecordStore();
            }
        } // end try
        catch (RecordStoreException ex)
        {
            // Any store error resets to position 0, no book and flag 0.
            position = 0;
            bookName = null;
            flag = 0;
        } // end catch
    }// end of function

} // end of class
