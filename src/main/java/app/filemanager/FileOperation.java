/*
 * Holds one pending operation on a file: its FileEntry record, a TaskJob built from the job number
 * and task manager, a completion flag, a user-readable status, and a state code with a matching
 * message. setState keeps the state and message in step, and isState tests the current code.
 * DISABLED, UNSELECTED and SELECTED are the checkout-choice codes that the send and get dialogs
 * return from getCheckoutChoice.
 */
package app.filemanager;

import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.settings.FileEntry;

/**
 * <p>Description: This is a container class used for organizing file operations
 * enacted upon specific files</p>
 */
public class FileOperation {
    
    public static int NOTHING = 0;
    public static int SEND = 1;
    public static int GET = 2;
    public static int ADD = 3;
    public static int REMOVE = 4;
    
    /**
     * These checkout codes reuse the values 0 to 2, so DISABLED, UNSELECTED and SELECTED equal
     * NOTHING, SEND and GET when passed to setState or isState.
     */
    public static int DISABLED = 0;
    public static int UNSELECTED = 1;
    public static int SELECTED = 2;

    public static String MSG_NOTHING = " Do Nothing";
    public static String MSG_GET = " Get the online internet copy of the file.";
    public static String MSG_SEND = " Send a file copy to the internet account.";
    public static String MSG_ADD = " Add a file copy to the internet account.";
    public static String MSG_REMOVE = " Remove the file from the internet account.";

    public FileEntry model;         //this is the record of the file itself
    public boolean finished = false; //has the operation been completed
    public TaskJob transfer = null; //this is the transfer model
    private int state = NOTHING;

    public String status = "Waiting"; //user readable status
    private String message = MSG_NOTHING;

    public FileOperation(long jobNumber, FileEntry newModel, TaskManager mgr) {
        model = newModel;

        transfer = new TaskJob(jobNumber, mgr);
    }

    /**
     * Only the codes 0 to 4 change the message. Any other code updates state but keeps the old
     * message, so setState(7) after setState(2) still returns MSG_GET.
     */
    public void setState(int givenState) {
        state = givenState;
        if (givenState == NOTHING)
            message = MSG_NOTHING;
        if (givenState == SEND)
            message = MSG_SEND;
        if (givenState == GET)
            message = MSG_GET;
        if (givenState == ADD)
            message = MSG_ADD;
        if (givenState == REMOVE)
            message = MSG_REMOVE;
    }

    public String getMessage() {
        return message;
    }

    public boolean isState(int comparison) {
        if (state == comparison)
            return true;
        else
            return false;
    }

}
