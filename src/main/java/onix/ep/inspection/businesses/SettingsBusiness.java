package onix.ep.inspection.businesses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.SettingItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

/**
 * The delegate class of settings activity to do backup/restore functions.
 *
 */
public class SettingsBusiness extends BaseBusiness {

	/**
	 * Contains result of zip/unzip operations.
	 * How many files/folders are handled successfully or failed
	 *
	 */
	public class ZipResults {
		/** number of folders handled successfully */
		public int totalFolders;
		/** number of files handled successfully */
		public int successFiles;
		/** number of failed files/folders */
		public int failedFiles;

		/** initialize the data*/
		public void reset(){
			totalFolders = 0;
			successFiles = 0;
			failedFiles = 0;
		}
	}

	/**
	 * UI Interface to display information about the progress of zip/unzip operations
	 *
	 */
	public interface ISettingsView{
		/** triggered before started the zip process */
		void onStartZip(String rootPath, String savePath);
		/** triggered when finished the zip process */
		void onFinishedZip(MethodResult result, ZipResults zipResults);

		/** called before started the unzip a file/folder */
		void onUnzipFile(String filename, boolean isFolder);
		/** triggered before adding a file to zip archive **/
		void onPreZipFile(File file);
		/** triggered after a file is added to zip archive **/
		void onPostZipFile(boolean success, String message);

		/** called before started the restore process */
		void onStartRestore(String filename);
		/** called after the restore process **/
		void onFinishedRestore(MethodResult result);
	}

	/** UI Interface */
	private ISettingsView mView;
	/** the result of zip process*/
	private ZipResults mZipResults;

	/**
	 * constructor
	 * @param view UI Interface
	 */
	public SettingsBusiness(ISettingsView view){
		mView = view;
		mZipResults = new ZipResults();
	}

	/**
	 * backup data to a zip file
	 * the file name is extended with .zip if it doesn't end with it
	 */
	public void backupData(String file){
		// An empty or null name returns at once, without starting a task or calling any view
		// callback.
		if (StringHelper.isNullOrEmpty(file)) return;

		final UserCredentials credentials = mApplication.getUserCredentials();
		// Backup needs an authorized user, whose company and username name the archive root;
		// otherwise nothing runs and the view is not notified.
		if (credentials == null || !credentials.getIsAuthorized()) {
			return;
		}

		// For example, "backup" becomes "backup.zip", while "backup.zip" is kept as is.
		final String filePath = ( (file.endsWith(".zip"))? file: file + ".zip" );

		//create task to work in background:
		stopBusinessTask();
		// Any running task is stopped first, so only one backup or restore runs at a time.
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			@Override
			public void onTaskBefore() {
				// The same ZipResults instance is reused for every backup, so its counters must be
				// cleared before each run.
				mZipResults.reset();
				if (mView != null) {
					mView.onStartZip(mApplication.getCurrentCredentialsPath(), filePath);
				}
			}

			@Override
			public MethodResult run() {
				// Current settings are saved first so the archive holds them; if saving fails, no
				// archive is written and that error is returned.
				MethodResult result = saveApplicationcurrentSettings();

				if (result.success) {
					// close connection:
					FileOutputStream fos = null;
					try {
						DbManager.getInstance().closeCurrentDatabase();
						DbManager.getInstance().updateUserDatabase();

						fos = new FileOutputStream(filePath);
						ZipOutputStream zos = new ZipOutputStream(fos);

						File srcFile = new File(mApplication.getCurrentCredentialsPath());
						GlobalSettings settings = GlobalSettings.getInstance();
						// For example, server "demo srv", company 7 and user "a.b" give
						// "demo_srv_7_a_b"; spaces and dots both become underscores.
						String rootPath = String.format("%s_%d_%s",
								settings.getServerName(),
								credentials.getCompany(),
								credentials.getUsername()
								).replace(' ', '_').replace('.', '_');
						// The trailing "/" marks a directory entry; it comes before every file
						// below it, which unzip relies on to have parent folders created.
						ZipEntry entry = new ZipEntry(rootPath + "/");
						zos.putNextEntry(entry);
						zos.closeEntry();

						addDirToArchive(zos, srcFile, rootPath);

						// Closing the zip stream writes the archive directory and also closes the
						// file stream.
						zos.close();
					} catch (IOException ex) {
						// Only stream-level failures land here; failures of single files are
						// counted in mZipResults instead.
						result.setError(ex.getMessage(), ex.hashCode());
					} finally {
						IOHelper.closeQuietly(fos);
					}
				}
				return result;
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				if (mView != null) {
					mView.onFinishedZip(result, mZipResults);
				}
			}
		});
	}

	/**
	 * read data from a zip file and restore it to a new folder
	 *
	 */
	public void restoreData(final String file) {
		if (StringHelper.isNullOrEmpty(file)) return;

		//create task to work in background:
		stopBusinessTask();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			@Override
			public void onTaskBefore() {
				if (mView != null) {
					mView.onStartRestore(file);
				}
			}

			@Override
			public MethodResult run() {
				MethodResult result = new MethodResult();
				SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm");

				// The folder name has minute precision.
				String tempFolder = BaseApplication.getTempDir("Inspection_" + format.format(new Date()));

				if (!IOHelper.createDirIfNotExists(tempFolder)) {
					result.setError(mApplication.getString(R.string._cant_read_folder));
				} else {
					// On success, returnValue holds the Setting.xml path, or "" if the archive had
					// none.
					result = unzip(file, tempFolder);
					if (result.success) {
						String settingPath = (String) result.returnValue;
						SettingItem settingItem = null;
						if (StringHelper.isNullOrEmpty(settingPath)) {
							result.setError(mApplication.getString(R.string._missing_setting_file));
						}
						if (result.success) {
							settingItem = XmlObjectBase.loadObject(settingPath, SettingItem.class);
							if (settingItem == null) {
								result.setError(mApplication.getString(R.string._invalid_object));
							}
						}
						if (settingItem != null) {
							//calculate new folder:
							ServiceAddress address = null;
							// The default server may be stored either as a URI or as a server
							// name, so it is looked up in the matching way.
							if (settingItem.getDefaultServer() != null) {
								if (settingItem.getDefaultServer().startsWith("http://") || settingItem.getDefaultServer().startsWith("https://")) {
									address =  BaseApplication.getInstance().getServiceAddressByUri(settingItem.getDefaultServer());
								} else {
									address =  BaseApplication.getInstance().getServiceAddressByName(settingItem.getDefaultServer());
								}
							}
							if (address != null) {
								// The destination is the credentials folder for this server name,
								// company and user, which is where the restored user's data is
								// read from.
								String destPath = BaseApplication.getCredentialsFolderPath(address.getName()
										, settingItem.getCompany(), settingItem.getUserName());

								if (!IOHelper.createDirIfNotExists(destPath)) {
									result.setError(String.format("%s (%s)", mApplication.getString(R.string._no_directory), destPath));
								}
								if (result.success) {
									//handle DB before copying to destination folder
									DbManager.getInstance().closeCurrentDatabase();
									DbManager.getInstance().updateUserDatabase();

									//we have to copy all files in the folder to destination
									File settingFile = new File(settingPath);
									// The folder holding the chosen Setting.xml is copied, not the
									// whole temp folder, so the archive root folder itself is not
									// copied.
									File srcdir = new File(settingFile.getParent());
									File destDir = new File(destPath);
									if (IOHelper.copyFolder(srcdir, destDir)) {
										//restore current setting:
										settingItem.restoreToGlobalSettings();
										// The restored settings are saved, and then the cached
										// credentials and inspections are cleared, so that
										// reloadData reads the copied files.
										saveApplicationcurrentSettings();
										//then clear cached data:
										mApplication.clearCredentialsData();
										mApplication.getCacheData().resetData();
										mApplication.setFullInspection(null);
										mApplication.setQuickInspection(null);
										//try to reload new data
										mApplication.reloadData();
									} else {
										result.setError(mApplication.getString(R.string._copy_folder_failed));
									}
								}
							}
						}
					}
					// The temp folder is removed after every restore attempt once it was created,
					// whether the restore succeeded or not.
					IOHelper.deleteFolder(new File(tempFolder));
				}
				return result;
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				if (mView != null) {
					mView.onFinishedRestore(result);
				}
			}
		});
	}

	/**
	 * Recursive method to add a folder content to given zip output stream
	 * @param zos zip output stream to add folder contents (all files) to
	 * @param srcFile source folder
	 * @param zipPath path of folder to be created in zip file
	 */
	private void addDirToArchive(ZipOutputStream zos, File srcFile, String zipPath) {
		File[] files = srcFile.listFiles();
		byte[] buffer;
		int length;

		//loop through files and folders
		for (int i = 0; i < files.length; i++) {
			FileInputStream fis = null;
			try {
				if (files[i].isDirectory()) {
					// onPreZipFile and onPostZipFile are called in pairs; for a folder,
					// onPostZipFile comes only after all of its contents.
					if (mView != null) mView.onPreZipFile(files[i]);

					//create folder in zip file:
					ZipEntry entry = new ZipEntry(String.format("%s/%s/", zipPath, files[i].getName()));
					zos.putNextEntry(entry);
					zos.closeEntry();
					mZipResults.totalFolders++;

					addDirToArchive(zos, files[i], String.format("%s/%s", zipPath, files[i].getName()));
					if (mView != null) mView.onPostZipFile(true, "");
				} else {
					if (mView != null) mView.onPreZipFile(files[i]);

					//read file to stream:
					buffer = new byte[1024];
					fis = new FileInputStream(files[i]);
					ZipEntry entry = new ZipEntry(String.format("%s/%s", zipPath, files[i].getName()));
					zos.putNextEntry(entry);
					// read returns -1 at end of file, so the loop stops there.
					while ((length = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, length);
					}
					zos.closeEntry();
					fis.close();

					mZipResults.successFiles++;
					if (mView != null) mView.onPostZipFile(true, "");
				}
			} catch (IOException ex) {
				// A failed entry is counted and reported, and the loop goes on with the next file.
				mZipResults.failedFiles++;
				if (mView != null) mView.onPostZipFile(false, ex.getMessage());
			} finally {
				IOHelper.closeQuietly(fis);
			}
		}
	}

	/**
	 * read a zip archive file to given folder
	 * @param srcfile zip file address
	 * @param destFolder path to extract the zip file
	 * @return Result of processing the zip file <strong>and</strong> path of Setting.xml file inside the zip file
	 */
	private MethodResult unzip(String srcfile, String destFolder) {
		MethodResult res = new MethodResult();
		FileInputStream fin = null;
		FileOutputStream fout = null;
		try  {
			fin = new FileInputStream(srcfile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			String filePath;

			int length;
			byte[] buffer;
			String settingPath = "";

			while ((ze = zin.getNextEntry()) != null) {
				filePath = String.format("%s/%s", destFolder, ze.getName());
				//skip entries that would be extracted outside the destination folder
				if (!new File(filePath).getCanonicalPath().startsWith(new File(destFolder).getCanonicalPath() + File.separator)) {
					continue;
				}
				if(ze.isDirectory()) {
					if (mView != null) mView.onUnzipFile(ze.getName(), true);
					//create the folder
					IOHelper.createDirIfNotExists(filePath);
				} else {
					if (mView != null) mView.onUnzipFile(ze.getName(), false);
					// The parent folder must already exist; it is created by an earlier directory
					// entry.
					fout = new FileOutputStream(filePath);
					buffer = new byte[1024];
					while ((length = zin.read(buffer)) > 0) {
						fout.write(buffer, 0, length);
					}
					fout.close();
					zin.closeEntry();

					//keep track of Setting.xml path:
					if (filePath.endsWith("/Setting.xml")) {
						// The shortest path wins, so "r/Setting.xml" (13 chars) replaces
						// "r/sub/Setting.xml" (17). With equal lengths, the first one found is
						// kept.
						if (settingPath.equals("")) {
							settingPath = filePath;
						} else if (settingPath.length() > filePath.length()) {
							//set the new path if it's closer to root folder
							settingPath = filePath;
						}
					}
				}
			}

			// If no Setting.xml was found, this stays "".
			res.returnValue = settingPath;
			zin.close();
		} catch (Exception ex) {
			// Any failure sets an error, and returnValue is then left unset.
			res.setError(ex.getMessage(), ex.hashCode());
		} finally {
			IOHelper.closeQuietly(fout);
			IOHelper.closeQuietly(fin);
		}
		return res;
	}
}
