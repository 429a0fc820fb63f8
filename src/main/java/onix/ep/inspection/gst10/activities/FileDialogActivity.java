/*
 * File browser screen configured by intent extras: an extension filter, selection-mode bit flags,
 * a start folder, a title, a default file name and an object id. updateGridFiles lists a folder
 * into a FileAdapter-backed ListView. Tapping a folder row opens that folder, and in create mode
 * tapping a file copies its name into the name field. Save returns the current folder joined with
 * the typed name. Open either opens the selected file in place or returns its path. Every returned
 * result echoes the object id, so the caller can tell which item the path is for.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.FileAdapter;
import onix.ep.utils.IOHelper;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

/**
 * Class to create dialog, list stored files, allow user select file access path
 */

public class FileDialogActivity extends BaseAppActivity
{
	/**
	 * Mode values are separate bits (1, 2, 4) combined by OR and tested with AND. Any mode without
	 * the create bit shows Open, and any mode without the open bit returns the selected path.
	 */
	public static final int MODE_CREATE_FILE = 0x01;
	public static final int MODE_SELECT_FILE = 0x02;
	public static final int MODE_OPEN_FILE = 0x04;
	/**
	 * Folder listed when the requested one cannot be read, and first of the two navigation entries
	 * added above other folders.
	 */
	private static final String ROOT = "/";
	private String mCurrentPath = ROOT;
	/**
	 * Parent of the current folder, added as the second row whenever the current folder is not
	 * ROOT.
	 */
	private String mParentPath;
	private String[] mFormatFilter;
	private int mSelectionMode;
	private int mObjectId;

	/***
	 * Override getResourceLayout method to get layout of class
	 * @return : R.layout.activity_file_dialog
	 */
	@Override
	protected int getResourceLayout()
	{
		return R.layout.activity_file_dialog;
	}

	/***
	 * Override onInitControls method to init controls of class
	 */
	@Override
	protected void onInitControls()
	{
		//Read dialog settings from the intent
		Intent intent = getIntent();
		mFormatFilter = UIHelper.getIntentExtraStringArray(intent, "FileDialogFormatFilter");
		mSelectionMode = UIHelper.getIntentExtraInt(intent, "FileDialogSelectionMode");
		// If this start folder cannot be listed, updateGridFiles falls back to ROOT.
		mCurrentPath = UIHelper.getIntentExtraString(intent, "FileDialogStartPath");
		mObjectId = UIHelper.getIntentExtraInt(intent, "FileDialogObjectId");

		String title = UIHelper.getIntentExtraString(intent, "FileDialogTitle");
		// An empty title falls back to the screen's title resource.
		if (title.equals(""))
			title = UIHelper.getResourceString(this, R.string.title_activity_file_dialog);
		UIHelper.setTextForTextView(this, R.id.tvActivityTitle, title);

		// The create bit shows the file-name field and Save and hides Open; otherwise only Open is
		// shown.
		if ((mSelectionMode & MODE_CREATE_FILE) == MODE_CREATE_FILE)
		{
			//Intent to open dialog save file
			UIHelper.setVisibleControl(this, R.id.layoutCreate, View.VISIBLE);

			String fileName = UIHelper.getIntentExtraString(intent, "FileDialogFileName");
			UIHelper.setTextForTextView(this, R.id.txtFileName, fileName);
			UIHelper.setVisibleControl(this, R.id.btnSaveFile, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.btnOpenFile, View.GONE);

		}
		else
		{
			//Intent to open dialog open file
			UIHelper.setVisibleControl(this, R.id.layoutCreate, View.GONE);

			UIHelper.setVisibleControl(this, R.id.btnSaveFile, View.GONE);
			UIHelper.setVisibleControl(this, R.id.btnOpenFile, View.VISIBLE);
		}

		UIHelper.createEventClick(this, R.id.btnSaveFile, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ((mSelectionMode & MODE_CREATE_FILE) == MODE_CREATE_FILE)
				{
					String fileName = UIHelper.getTextOfControl(FileDialogActivity.this, R.id.txtFileName);
					// Save does nothing until a file name is entered.
					if (!StringHelper.isNullOrEmpty(fileName))
					{
						//Return intent get path at file save name, and objectid
						Intent returnIntent = new Intent();
						// Joins folder and name, e.g. "/sdcard" and "report.xml" give
						// "/sdcard/report.xml".
						returnIntent.putExtra("FileDialogResultPath", String.format("%s/%s", mCurrentPath, fileName));
						returnIntent.putExtra("FileDialogObjectId", mObjectId);
						setResult(RESULT_OK, returnIntent);
						FileDialogActivity.this.finish();
					}
				}
			}
		});

		UIHelper.createEventClick(this, R.id.btnOpenFile, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With the open bit the selected file is opened and the screen stays. Otherwise
				// the path is returned only when a file is selected, so with no selection the
				// button does nothing.
				if ((mSelectionMode & MODE_OPEN_FILE) == MODE_OPEN_FILE)
				{
					//Open file if select mode is open file
					UIHelper.openFile(FileDialogActivity.this, getSelectedFile());
				}
				else
				{
					//Return intent get path of selected file, and objectid
					File file = getSelectedFile();
					if (file != null)
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtra("FileDialogResultPath", file.getPath());
						returnIntent.putExtra("FileDialogObjectId", mObjectId);
						setResult(RESULT_OK, returnIntent);
						FileDialogActivity.this.finish();
					}
				}
			}
		});

		UIHelper.createEventClick(this, R.id.btnSDCard, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Choose one of the storage directories
				final ArrayList<String> dirs = IOHelper.getStorageDirectories();
				// With no storage directories reported, the button does nothing.
				if (dirs != null && dirs.size() > 0)
				{
					ArrayAdapter<String> nameAdapter = new ArrayAdapter<>(FileDialogActivity.this, android.R.layout.select_dialog_singlechoice, dirs);
					AlertDialog.Builder builder = new AlertDialog.Builder(FileDialogActivity.this);
					builder.setTitle(R.string._storage_options);
					// -1 pre-selects no entry; picking one closes the dialog and lists that
					// folder.
					builder.setSingleChoiceItems(nameAdapter, -1, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int pos)
						{
							dialog.cancel();
							updateGridFiles(dirs.get(pos));
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		ListView lvFiles = (ListView) findViewById(R.id.lvFiles);
		if (lvFiles != null)
		{
			// UIHelper builds the FileAdapter for the list, and its normal and selected row
			// colours are then set from resources.
			UIHelper.initAdapterToListView(this, R.id.lvFiles, R.layout.listview_row_file, FileAdapter.class);
			FileAdapter adapter = (FileAdapter) lvFiles.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityFileDialogGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityFileDialogGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityFileDialogTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityFileDialogGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityFileDialogGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityFileDialogTextColor);

			// Interface to get selection item
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<File>()
			{
				@Override
				public void onSelectionChanged(File item)
				{
					// Folder rows, including the root and parent entries at the top, navigate.
					// File rows only fill the name field in create mode.
					if (item.isDirectory())
						updateGridFiles(item.getPath());
					else
					{
						if ((mSelectionMode & MODE_CREATE_FILE) == MODE_CREATE_FILE)
						{
							UIHelper.setTextForTextView(FileDialogActivity.this, R.id.txtFileName, item.getName());
						}
					}
				}
			});

			// First listing, using the start path from the intent.
			updateGridFiles(mCurrentPath);
		}
	}

	/***
	 * Method to update grid file
	 *
	 * @param dirPath
	 */
	private void updateGridFiles(String dirPath)
	{
		mCurrentPath = dirPath;
		File f = new File(mCurrentPath);
		// listFiles returns null when the path is not a readable folder, which triggers the ROOT
		// fallback.
		File[] files = f.listFiles();

		if (files == null)
		{
			//If cannot access forder, set default folder is root
			mCurrentPath = ROOT;
			f = new File(mCurrentPath);
			files = f.listFiles();
		}

		//Add file to list file in folder
		ArrayList<File> fileList = new ArrayList<>();
		// Folders are always listed. Files are listed when there is no filter or the name ends
		// with one filter entry, compared in lower case, so filter ".XML" keeps "a.xml".
		for (File file : files)
		{
			if (file.isDirectory())
			{
				fileList.add(file);
			}
			else
			{
				String fileName = file.getName();
				String fileNameLwr = fileName.toLowerCase();
				if (mFormatFilter != null)
				{
					boolean contains = false;
					for (int i = 0; i < mFormatFilter.length; i++)
					{
						String formatLwr = mFormatFilter[i].toLowerCase();
						if (fileNameLwr.endsWith(formatLwr))
						{
							contains = true;
							break;
						}
					}
					if (contains)
						fileList.add(file);
				}
				else
					fileList.add(file);
			}
		}
		// Sort file functions
		Collections.sort(fileList, new Comparator<File>()
		{
			@Override
			public int compare(File file1, File file2)
			{
				// Folders sort before files; two entries of the same kind are ordered by name
				// through StringHelper.compare.
				int result = 1;
				if (file1.isDirectory() && file2.isFile())
					result = -1;
				else if (file1.isFile() && file2.isDirectory())
					result = 1;
				else
				{
					result = StringHelper.compare(file1.getName(), file2.getName(), true);
				}
				return result;
			}
		});

		// Add root and parent folders at the top
		if (!mCurrentPath.equals(ROOT))
		{
			mParentPath = f.getParent();
			fileList.add(0, new File(mParentPath));
			fileList.add(0, new File(ROOT));
		}

		UIHelper.setTextForTextView(this, R.id.tvPath, UIHelper.getResourceString(this, R.string._location) + ": " + mCurrentPath);
		// Replaces the list contents with the new folder's entries.
		UIHelper.bindDataToListView(this, R.id.lvFiles, fileList);
	}

	/**
	 * Get file slected stored in Adapter,
	 * file selected is set when user touch on item in grid of gui
	 *
	 * @return File selected.
	 */
	private File getSelectedFile()
	{
		// Stays null when the list view is absent; otherwise returns whatever row the adapter
		// holds as selected.
		File selectedItem = null;
		ListView lvFiles = (ListView) findViewById(R.id.lvFiles);
		if (lvFiles != null)
		{
			FileAdapter adapter = (FileAdapter) lvFiles.getAdapter();
			selectedItem = adapter.getSelectedItem();
		}
		return selectedItem;
	}
}
