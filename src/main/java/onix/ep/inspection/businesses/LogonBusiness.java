/*
 * Signs a user in against a chosen service endpoint, downloads customer and meta data, and resets
 * application state between users. Both logon variants point the shared client at the given
 * endpoint and credentials, then run a credentials request as a background task whose finish step
 * reports an error or a success to the ILogonView. logon also clears caches, stores the server
 * name and credentials in GlobalSettings and, when this moves the current credentials path, loads
 * that path's saved settings and raises the restart flag that restartApp later clears.
 * downloadFiles reuses the same view for its synchronization callbacks.
 */
package onix.ep.inspection.businesses;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.SettingItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.utils.Constants;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class LogonBusiness extends SynchronizeBusiness {

    /**
     * True only after a successful logon moved the current credentials path. It is reset at the
     * start of every logon or logonNoSave and by restartApp, so it reflects the latest attempt.
     */
    private boolean mNeedToRestart;

    public boolean hasNeedToRestart() {
        return mNeedToRestart;
    }

    /**
     * The same view also receives onPreSynchronize and onSynchronized from downloadFiles.
     */
    public interface ILogonView extends ISynchDataView {
        void onPreLogon();

        void onLogonSuccess(MethodResult result);

        void onLogonNoSaveSuccess(UserCredentials credencials);

        void onLogonError(MethodResult result);
    }

    private final ILogonView mLogonView;


    public LogonBusiness(ILogonView _view) {
        super(_view);
        this.mLogonView = _view;
    }

    public void logon(ServiceAddress endpointAddress, UserCredentials credencials) {
        stopBusinessTask();
        // set the new client's info
        this.mClient.setEndpointAddress(endpointAddress.getUri());
        this.mClient.setXmlUserCredentials(credencials.generateXml());
        this.mTask = new BusinessTask();
        this.mTask.executeTask(new IBusinessTask() {
            // Read in onTaskFinish for the stored server name and, when the credentials path
            // changes, for the default server URI.
            private ServiceAddress address = endpointAddress;

            @Override
            public MethodResult run() {
                return mClient.fnGetUserCredentials(false);
            }

            @Override
            public void onTaskBefore() {
                mNeedToRestart = false;
                address = endpointAddress;
                if (mLogonView != null) {
                    mLogonView.onPreLogon();
                }
                // Settings of the user currently signed in are saved before they get replaced,
                // which is only possible when such a user exists.
                if (mApplication.getUserCredentials() != null) {
                    saveApplicationcurrentSettings();
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                // A successful call is not enough: the returned credentials must be present and
                // authorized, otherwise the result is turned into an error carrying the
                // unauthenticated message.
                if (result.success) {
                    UserCredentials uc = (UserCredentials) result.returnValue;
                    if (uc == null || !uc.getIsAuthorized()) {
                        result.setError(mApplication.getResources().getString(R.string.wcf_logon_message_unauthentication));
                        if (mLogonView != null) {
                            mLogonView.onLogonError(result);
                        }
                    } else {
                        // close the current database if it is openning.
                        DbManager.getInstance().closeCurrentDatabase();
                        DbManager.getInstance().updateUserDatabase();
                        // The path is captured before the credentials data is cleared and the new
                        // server name and credentials are stored, so the later comparison detects
                        // whether those writes moved the current credentials path.
                        String oldDbPath = mApplication.getCurrentCredentialsPath();
                        // Clear data cache (persons, Locations)
                        mApplication.getCacheData().resetData();
                        // when user logon to an other server, all of cached data should be removed
                        mApplication.clearCredentialsData();
                        mApplication.setQuickInspection(null);
                        mApplication.setFullInspection(null);

                        GlobalSettings settings = GlobalSettings.getInstance();
                        settings.setServerName(address.getName(), true);
                        settings.setXmlUserCredentials(uc.generateXml(), true);

                        // Only a change of path loads that path's settings and forces a restart;
                        // signing in again to the same path keeps the current company, location
                        // and order values in GlobalSettings.
                        if (StringHelper.compare(oldDbPath, mApplication.getCurrentCredentialsPath(), true) != 0) {
                            // loading setting data and restore to the global setting.
                            DbManager.getInstance().setupWorkingDatabase();
                            DbManager.getInstance().closeCurrentDatabase();
                            // For a credentials path such as /data/u1 this reads
                            // /data/u1/Setting.xml.
                            String settingFileName = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "Setting.xml");
                            SettingItem setting = XmlObjectBase.loadObject(settingFileName, SettingItem.class);
                            if (setting != null) {
                                setting.setDefaultServer(address.getUri());
                                // The loaded settings are pointed at the server just used and
                                // filled from the authorized credentials before they overwrite
                                // GlobalSettings.
                                setting.loadData(uc);
                                setting.restoreToGlobalSettings();
                            } else {
                                // With no saved settings file, company and location fall back to 0
                                // and the download date and both order numbers to
                                // Constants.IGNORE_VALUE_STRING.
                                settings.setCurrentCompany(0, true);
                                settings.setCurrentLocation(0, true);
                                settings.setLastDownloadDate(Constants.IGNORE_VALUE_STRING, true);
                                settings.setCurrentOrderNumber(Constants.IGNORE_VALUE_STRING, true);
                                settings.setCurrentCustomerOrderNumber(Constants.IGNORE_VALUE_STRING, true);
                            }
                            // Reached from both branches, so a path change always ends with the
                            // settings saved and mNeedToRestart true before onLogonSuccess is
                            // called.
                            saveApplicationcurrentSettings();
                            mNeedToRestart = true;
                        }

                        if (mLogonView != null) {
                            mLogonView.onLogonSuccess(result);
                        }
                    }
                } else {
                    if (mLogonView != null) {
                        mLogonView.onLogonError(result);
                    }
                }
            }
        });
    }

    /**
     * Sends the same request and applies the same authorization check as logon. GlobalSettings,
     * the caches and the current inspections are left untouched, mNeedToRestart is never set, and
     * on success the view receives the authorized UserCredentials instead of the result.
     */
    public void logonNoSave(ServiceAddress endpointAddress, UserCredentials credencials) {
        stopBusinessTask();
        // set the new client's info
        this.mClient.setEndpointAddress(endpointAddress.getUri());
        this.mClient.setXmlUserCredentials(credencials.generateXml());
        this.mTask = new BusinessTask();
        this.mTask.executeTask(new IBusinessTask() {
            private ServiceAddress address = endpointAddress;

            @Override
            public MethodResult run() {
                return mClient.fnGetUserCredentials(false);
            }

            @Override
            public void onTaskBefore() {
                mNeedToRestart = false;
                address = endpointAddress;
                if (mLogonView != null) {
                    mLogonView.onPreLogon();
                }
                if (mApplication.getUserCredentials() != null) {
                    saveApplicationcurrentSettings();
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if (result.success) {
                    UserCredentials uc = (UserCredentials) result.returnValue;
                    if (uc == null || !uc.getIsAuthorized()) {
                        result.setError(mApplication.getResources().getString(R.string.wcf_logon_message_unauthentication));
                        if (mLogonView != null) {
                            mLogonView.onLogonError(result);
                        }
                    } else {
                        // close the current database if it is openning.
                        DbManager.getInstance().closeCurrentDatabase();
                        DbManager.getInstance().updateUserDatabase();
                        String oldDbPath = mApplication.getCurrentCredentialsPath();
                        if (StringHelper.compare(oldDbPath, mApplication.getCurrentCredentialsPath(), true) != 0) {
                            DbManager.getInstance().setupWorkingDatabase();
                            DbManager.getInstance().closeCurrentDatabase();
                            String settingFileName = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "Setting.xml");
                            SettingItem setting = XmlObjectBase.loadObject(settingFileName, SettingItem.class);
                        }

                        if (mLogonView != null) {
                            mLogonView.onLogonNoSaveSuccess(uc);
                        }
                    }
                } else {
                    if (mLogonView != null) {
                        mLogonView.onLogonError(result);
                    }
                }
            }
        });
    }

    public void downloadFiles() {
        // Unlike the logon methods, the client is prepared through initWcfClient rather than from
        // explicit endpoint and credential arguments.
        initWcfClient();
        stopBusinessTask();
        this.mTask = new BusinessTask();
        this.mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                if (!mApplication.isAuthorized()) {
                    result.setError(mApplication.getResources().getString(R.string.wcf_client_no_user_credentials));
                } else {

                    // Download the customers
                    DbManager.getInstance().closeCurrentDatabase();
                    // The outcomes of both sync calls are not checked, so an authorized run
                    // returns the new result without any error set.
                    syncCustomersData();
                    // Uses the company stored in GlobalSettings, which logon sets to 0 when no
                    // Setting.xml was found.
                    syncMetaFiles(GlobalSettings.getInstance().getCurrentCompany());

                    // update
                    DbManager.getInstance().closeCurrentDatabase();
                    DbManager.getInstance().updateUserDatabase();
                }
                return result;
            }

            @Override
            public void onTaskBefore() {
                if (mLogonView != null) {
                    mLogonView.onPreSynchronize();
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {

                // onSynchronized receives no result, so the view is not told when the run stopped
                // for lack of authorization.
                if (mLogonView != null) {
                    mLogonView.onSynchronized();
                }
            }
        });
    }

    /**
     * Repeats the cleanup that logon performs on success, then closes and updates the user
     * database, clears the restart flag and asks the application to reload its data.
     */
    public void restartApp() {
        mApplication.getCacheData().resetData();
        mApplication.clearCredentialsData();
        mApplication.setQuickInspection(null);
        mApplication.setFullInspection(null);

        DbManager.getInstance().closeCurrentDatabase();
        DbManager.getInstance().updateUserDatabase();
        mNeedToRestart = false;
        mApplication.reloadData();
    }
}
