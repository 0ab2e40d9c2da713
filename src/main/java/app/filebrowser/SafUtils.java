/*
 * Manages document tree grants for storage the app cannot write to directly. getSafUri maps a path
 * to its storage root, looks up the tree URI stored for that root and checks that it is still
 * among the persisted grants. If not, it either shows instructions or launches the folder picker,
 * remembering the root in pendingHash. onSafResult then takes the persistable grant for the picked
 * tree and stores it under the same key, so it depends on pendingHash having been set first.
 * isWritable decides when none of this is needed.
 */
package app.filebrowser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SafUtils
{	
	/**
	 * Storage root paths matched by prefix; while this is empty, getSafUri finds no root and
	 * returns null.
	 */
	public static String[] storageRoots = new String[0];
	/**
	 * Hash of the root awaiting a picker result; it stays -1 until getSafUri launches the picker.
	 */
	public static int pendingHash = -1;
	
	@TargetApi(21)
	public static Uri getSafUri(FilerokhFolderActivityS activity, String path, boolean silent, boolean isCalled)
	{						
		String parent = null;
		
		// The first root that prefixes the path wins, so "/storage/ABCD-1234/Music" resolves to
		// "/storage/ABCD-1234" when that root is listed.
		for (String p : storageRoots)
		{
			if (path.startsWith(p))
			{
				parent = p;
				break;
			}
		}
		
		if (parent == null)
			return null;
		
		// Lower-casing and trimming make "/storage/ABCD " and "/storage/abcd" share one preference
		// key.
		int saf_hash = parent.toLowerCase().trim().hashCode();

		String uriStr = FileUtils.stringPref(activity, "saf_key" + saf_hash, null);
		Uri u = null;
		
		if (uriStr != null)
		{
			List<UriPermission> permissions = activity.getContentResolver().getPersistedUriPermissions();

			for (int i = 0, j = permissions.size(); i < j; ++i)
			{
				// The stored string must still match a persisted grant, ignoring case; a grant
				// that has been revoked leaves u null.
				u = permissions.get(i).getUri();
				
				if (uriStr.equalsIgnoreCase(u.toString()))
					break;

				u = null;
			}
		}
		
		// A silent call never prompts and returns either the grant or null.
		if (silent || u != null)
		{
			return u;
		}
		
		if (isCalled)
		{
			pendingHash = saf_hash;
			Intent docIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			
			docIntent.setPackage("com.android.documentsui");
			// a device whose picker has another package is asked through the system's own choice
			if (docIntent.resolveActivity(activity.getPackageManager()) == null)
				docIntent.setPackage(null);
			
			// Request code 42 tags this picker result when it comes back to the activity.
			activity.startActivityForResult(docIntent, 42);
		}
		else
		{	
			View view = LayoutInflater.from(activity).inflate(R.layout.filerokh_saf_dia_s, null);
			
			TextView instr = view.findViewById(R.id.lxfm_saf_perm_instr);
			
			instr.setText("On clicking the \"PROCEED\" button, a new documents window will open. On opening, do the following as instructed below -"
	+ "\n1. Navigate to the top right corner and click on the \"MORE OPTIONS\"."
	+ "\n2. Click on the \"SHOW SD CARD\" option to reveal all the storages mounted to your device."
	+ "\n3. Then from left hand side, select the desired external SD card you wish to perform any operation on."
	+ "\n4. Now,click on the \"SELECT SD CARD\" button at the bottom.");

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			builder.setPositiveButton("Proceed", new SafPermissionClickListener(activity, path));

			builder.create().show();
		}
		
		// Both prompting branches return null, because the grant arrives later through
		// onSafResult.
		return u;
	}
	
	@TargetApi(21)
	public static void onSafResult(FilerokhFolderActivityS activity, Intent resultData)
	{
        // The result data contains a URI for the document or directory that
        // the user selected.
        Uri treeUri = resultData.getData();

        if (treeUri != null)
		{
			// only the root of a storage is accepted, its tree id ends with ':'
			if (!DocumentsContract.getTreeDocumentId(treeUri).endsWith(":"))
			{
				FileUtils.showMessage(activity, "Error", "Please select the root directory.");
				return;
			}
			else
			{
				String[] storageRoots = SafUtils.storageRoots;
				
				for (String s : storageRoots)
				{
					// Finds the root that getSafUri recorded; if no root matches pendingHash,
					// nothing is stored.
					int saf_hash = s.toLowerCase().trim().hashCode();
					
					if (saf_hash == pendingHash)
					{
						// the tree must be this root's own volume: "primary:" for the built-in one, else its uuid and ':'
						StorageVolume volume = Build.VERSION.SDK_INT >= 24 ? ((StorageManager) activity.getSystemService(Context.STORAGE_SERVICE)).getStorageVolume(new File(s)) : null;
						if (volume != null && !DocumentsContract.getTreeDocumentId(treeUri).equalsIgnoreCase((volume.isPrimary() ? "primary" : volume.getUuid()) + ":"))
						{
							FileUtils.showMessage(activity, "Error", "Please select the root directory of the storage asked for.");
							return;
						}
						// Only the read and write grant bits from the result are kept, since those
						// are what takePersistableUriPermission accepts.
						int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

						FileUtils.stringPref(activity, "saf_key" + saf_hash, treeUri.toString());
						return;
					}
				}
			}
        }
	}
	public static boolean isWritable(String path)
	{
		// Paths under sdcardPath count as writable without a probe.
		if (path.startsWith(FilerokhFolderActivityS.sdcardPath))
			return true;

		// Any other path is tested by creating a probe file, which is removed again on success; an
		// IOException counts as not writable.
		File file = new File(path, ".test_file_ph");
		boolean canWrite = false;

		try
		{
			canWrite = file.createNewFile();

			if (canWrite)
			{
				file.delete();
			}
		}
		catch (IOException e) {}

		return canWrite;
	}
}
