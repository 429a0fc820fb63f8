/*
 * Runs a location lookup as a background business task and reports it to an optional view.
 * searchLocation stops any running task and creates one LocationsParameters object; that same
 * object goes to the view in onPreSearhLocation and is read again in run, so whatever it holds by
 * then decides whether the company's locations are fetched through the shared client.
 */
package onix.ep.inspection.businesses;

import onix.ep.inspection.R;
import onix.ep.orderimportservice.parameters.LocationsParameters;
import onix.ep.utils.MethodResult;

public class LocationBusiness extends BaseBusiness {
    public interface ISearchLocationView {
        void onPreSearhLocation(LocationsParameters searchParameters);

        void onPostSearchLocation(MethodResult result);
    }

    public LocationBusiness() {
        super();
    }

    public void searchLocation(ISearchLocationView _locationView) {
        initWcfClient();
        stopBusinessTask();

        final LocationsParameters params = new LocationsParameters();
        final ISearchLocationView locationView = _locationView;
        this.mTask = new BusinessTask();
        this.mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                MethodResult res = new MethodResult();
                // The authorization check runs inside the task, so an unauthorized user gets an
                // error result and no service call is made.
                if (!mApplication.isAuthorized()) {
                    res.setError(mApplication.getResources().getString(R.string.wcf_client_no_user_credentials));
                    return res;
                }

                // When companyId is not positive, no request is sent and the freshly created
                // result goes unchanged to onPostSearchLocation.
                if (params.companyId > 0) {
                    res = mClient.fnGetLocationsForCompany(params, false);
                }
                return res;
            }

            @Override
            public void onTaskBefore() {
                if (locationView != null) {
                    locationView.onPreSearhLocation(params);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if (locationView != null) {
                    locationView.onPostSearchLocation(result);
                }
            }
        });
    }
}
