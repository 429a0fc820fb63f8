/*
 * Searches companies for the signed-in user's company through the WCF client on a background
 * BusinessTask. It reports the request parameters to an optional view before the call and the
 * result after it.
 */
package onix.ep.inspection.businesses;

import onix.ep.inspection.R;
import onix.ep.orderimportservice.parameters.CompaniesParameters;
import onix.ep.utils.MethodResult;

public class CompanyBusiness extends BaseBusiness
{
    public interface ISearchCompanyView
    {
        void onPreSearchCompany(CompaniesParameters params);
        void onPostSearchCompany(MethodResult res);
    }

    public void searchCompnay(final ISearchCompanyView view)
    {
        initWcfClient();

        // Called before mTask is replaced by the new task below.
        stopBusinessTask();

        final CompaniesParameters params = new CompaniesParameters();

        // A new BusinessTask is created for each search because an AsyncTask can execute only
        // once.
        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask()
        {
            @Override
            public MethodResult run()
            {
                MethodResult res = new MethodResult();
                // Without credentials, no request is sent and the result carries a localized error
                // message instead.
                if (!mApplication.isAuthorized())
                {
                    res.setError(mApplication.getResources().getString(R.string.wcf_client_no_user_credentials));
                }
                else
                {
                    // Filled on the background thread, after onPreSearchCompany has already
                    // received this same params object.
                    params.companySupplier = mApplication.getUserCredentials().getCompany();

                    res = mClient.fnGetCompanies(params, false);
                }

                return res;
            }

            @Override
            public void onTaskBefore()
            {
                if (view != null)
                    view.onPreSearchCompany(params);
            }

            @Override
            public void onTaskFinish(MethodResult res)
            {
                if (view != null)
                    view.onPostSearchCompany(res);
            }
        });
    }
}
