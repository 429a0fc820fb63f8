/*
 * Wraps a SOAP 1.1 order-import web service behind one public method per remote operation. Each
 * public method builds a request with createSoapObject, which always adds the caller's XML
 * credentials, then adds its own parameters and hands the request to an invokeMethod overload. The
 * base invokeMethod checks the endpoint and credentials, picks an HTTP or HTTPS transport, sends
 * the call, stores the reply text in mSoapValue and turns service error replies into a failed
 * MethodResult. The typed overload then returns that text either raw or parsed into the requested
 * entity class, depending on getOnlyXml. The endpoint and credentials must be set through the two
 * setters before any remote call, because invokeMethod fails fast while either is empty.
 */
package onix.ep.orderimportservice;

import android.content.Context;
import android.content.res.Resources;

import java.net.HttpURLConnection;
import java.net.URL;

import onix.ep.orderimportservice.entities.Articles;
import onix.ep.orderimportservice.entities.Companies;
import onix.ep.orderimportservice.entities.CompanyCompanyControlCategories;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.ContactControlCategories;
import onix.ep.orderimportservice.entities.ControlCategories;
import onix.ep.orderimportservice.entities.ControlCategoryCompanies;
import onix.ep.orderimportservice.entities.DataSets;
import onix.ep.orderimportservice.entities.DataSheetItems;
import onix.ep.orderimportservice.entities.DataValues;
import onix.ep.orderimportservice.entities.DocumentArticles;
import onix.ep.orderimportservice.entities.DocumentEquipments;
import onix.ep.orderimportservice.entities.DocumentJobs;
import onix.ep.orderimportservice.entities.Documents;
import onix.ep.orderimportservice.entities.EPCSerials;
import onix.ep.orderimportservice.entities.EPCStores;
import onix.ep.orderimportservice.entities.Equipments;
import onix.ep.orderimportservice.entities.ImageEquipments;
import onix.ep.orderimportservice.entities.ImageInfos;
import onix.ep.orderimportservice.entities.ImageJobReportValues;
import onix.ep.orderimportservice.entities.Inspection;
import onix.ep.orderimportservice.entities.InspectionBinary;
import onix.ep.orderimportservice.entities.InspectionXml;
import onix.ep.orderimportservice.entities.JobEquipments;
import onix.ep.orderimportservice.entities.JobReportFieldGroups;
import onix.ep.orderimportservice.entities.JobReportFields;
import onix.ep.orderimportservice.entities.JobReportSheetControlCategories;
import onix.ep.orderimportservice.entities.JobReportSheetEquipments;
import onix.ep.orderimportservice.entities.JobReportSheetGroups;
import onix.ep.orderimportservice.entities.JobReportSheets;
import onix.ep.orderimportservice.entities.JobReportValues;
import onix.ep.orderimportservice.entities.JobReports;
import onix.ep.orderimportservice.entities.JobStatusRequest;
import onix.ep.orderimportservice.entities.Jobs;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.orderimportservice.entities.Locations;
import onix.ep.orderimportservice.entities.Result;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.orderimportservice.parameters.ArticlesParameters;
import onix.ep.orderimportservice.parameters.CompaniesParameters;
import onix.ep.orderimportservice.parameters.DataSetParameters;
import onix.ep.orderimportservice.parameters.DataSheetItemParameters;
import onix.ep.orderimportservice.parameters.DataValueParameters;
import onix.ep.orderimportservice.parameters.DocumentArticleParameters;
import onix.ep.orderimportservice.parameters.DocumentEquipmentParameters;
import onix.ep.orderimportservice.parameters.DocumentJobParameters;
import onix.ep.orderimportservice.parameters.DocumentParameters;
import onix.ep.orderimportservice.parameters.EpcParameters;
import onix.ep.orderimportservice.parameters.EquipmentParameters;
import onix.ep.orderimportservice.parameters.ImageEquipmentParameters;
import onix.ep.orderimportservice.parameters.ImageJobReportParameters;
import onix.ep.orderimportservice.parameters.ImageParameters;
import onix.ep.orderimportservice.parameters.JobEquipmentParameters;
import onix.ep.orderimportservice.parameters.JobParameters;
import onix.ep.orderimportservice.parameters.JobReportParameters;
import onix.ep.orderimportservice.parameters.JobReportValueParameters;
import onix.ep.orderimportservice.parameters.LocationsParameters;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Not safe for concurrent calls on one instance: mSoapValue is written by each call and read back
 * by the caller afterwards, so overlapping calls would see each other's replies.
 */
public class WcfClient {
    /**
     * XML namespace given to every request element created in createSoapObject.
     */
    public static final String NAME_SPACE = "http://tempuri.org/";
    public static final String SOAP_ACTION_PREFIX = "http://tempuri.org/IOrderImport/";

    /**
     * Sent as iApplicationId by fnCheckClientApplicationLicense and by no other call.
     */
    public static final int APPLICATION_LICENSE_ID = 3;

    private String mEndPointAddress = "";
    private final Context mContext;
    /**
     * Credentials XML sent as the xmlUser property of every request; an empty value makes
     * invokeMethod refuse the call before any network access.
     */
    private String mXmlUserCredentials = "";

    /**
     * Text of the last reply, used to pass the result from the base invokeMethod to the method
     * that called it. It is reset to "" at the start of each call, so a value has to be read
     * before the next call on this instance.
     */
    private String mSoapValue = "";

    public WcfClient(Context context) {
        this.mContext = context;
    }

    public void setEndpointAddress(String enpointAddress) {
        mEndPointAddress = enpointAddress;
    }

    public void setXmlUserCredentials(String xmlCredentials) {
        mXmlUserCredentials = xmlCredentials;
    }

    /**
     * Every request uses a new envelope. dotNet = true makes ksoap2 write the namespace-qualified
     * elements a .NET service expects, and implicitTypes = true leaves out xsi:type attributes on
     * the parameters.
     */
    private SoapSerializationEnvelope createSoapEnvelope() {
        final int SOAP_VERSION = SoapEnvelope.VER11;
        SoapSerializationEnvelope v = new SoapSerializationEnvelope(SOAP_VERSION);
        v.dotNet = true;
        v.implicitTypes = true;
        return v;
    }

    /**
     * methodName becomes the request element name, so it must match the operation name that is
     * passed again to invokeMethod.
     */
    private SoapObject createSoapObject(String methodName) {
        SoapObject so = new SoapObject(NAME_SPACE, methodName);
        // Added first, so xmlUser always comes before the operation's own parameters in the
        // request body.
        so.addProperty("xmlUser", mXmlUserCredentials);
        return so;
    }

    /**
     * Does the network round trip for all operations. It returns a MethodResult carrying an error,
     * or with the error left unset, and leaves the reply text in mSoapValue for the caller.
     */
    private MethodResult invokeMethod(String methodName, SoapSerializationEnvelope envelope) {
        MethodResult res = new MethodResult();
        Resources iRes = mContext.getResources();

        // Cleared before the checks, so a rejected or failed call never leaves the previous call's
        // reply behind for the caller to parse.
        mSoapValue = "";
        //we have no valid endpoint or user credentials
        if (StringHelper.isNullOrEmpty(mEndPointAddress)) {
            // Local validation failures use error number -1, the same code as an empty reply body.
            res.setError(iRes.getString(R.string.wcf_client_invalid_endpoint_address), -1);
            return res;
        }

        if (StringHelper.isNullOrEmpty(mXmlUserCredentials)) {
            res.setError(iRes.getString(R.string.wcf_client_no_user_credentials), -1);
            return res;
        }

        try {
            if (mEndPointAddress.startsWith("https://")) {
                URL u = new URL(mEndPointAddress);
                HttpsTransportSE transportSe = new HttpsTransportSE(
                        u.getHost(),
                        u.getPort(),
                        u.getPath(),
                        60 * 1000); //timeout after 60 seconds
                // The call blocks the current thread for up to the 60000 ms timeout; any network,
                // HTTP or SOAP fault ends up in the catch below.
                transportSe.call(SOAP_ACTION_PREFIX + methodName, envelope);
            } else {
                // The plain transport takes the full URL string, including any query string, and
                // the same 60000 ms timeout.
                HttpTransportSE transportSe = new HttpTransportSE(mEndPointAddress, 60 * 1000);
                transportSe.call(SOAP_ACTION_PREFIX + methodName, envelope);
            }

            // The result is only examined when a body came back. Without a body, res is returned
            // as it was first constructed and mSoapValue stays "".
            if (envelope.bodyIn != null) {
                // A primitive reply, which is usually an XML string returned by the service, and a
                // complex reply are both reduced to their string form. Other reply types leave
                // mSoapValue empty.
                Object result = envelope.getResponse();
                if (result != null) {
                    if (result instanceof SoapPrimitive) {
                        mSoapValue = ((SoapPrimitive) result).toString();
                    } else if (result instanceof SoapObject) {
                        mSoapValue = ((SoapObject) result).toString();
                    }
                }

                // The empty check does not return early. An empty string does not start with
                // "<Error>", so it ends up with only this error, number -1.
                if ("".equals(mSoapValue))
                    res.setError(iRes.getString(R.string.wcf_client_soap_body_empty), -1);
                // The service reports failures as normal replies whose text begins with "<Error>".
                // That text is parsed into the Error entity, and its message and number replace
                // any error already set.
                if (mSoapValue.startsWith("<Error>", 0)) {
                    onix.ep.orderimportservice.entities.Error err = onix.ep.orderimportservice.entities.Error.parseObject(mSoapValue,
                            onix.ep.orderimportservice.entities.Error.class);
                    res.setError(err.getMessage(), err.getNumber());
                }
            }

        } catch (Throwable e) {
            // Any Throwable, including parse failures in the Error branch, becomes a failed
            // result. Its number is the exception object's hash code, so it is not a fixed value
            // that callers can test for.
            res.setError(e.getMessage(), e.hashCode());
        }

        return res;
    }

    /**
     * Puts the request into a new envelope, then uses the base overload. Callers that need the raw
     * reply, like fnUnlockEpcCode, read mSoapValue themselves after this returns.
     */
    private MethodResult invokeMethod(String methodName, SoapObject request) {
        SoapSerializationEnvelope envelope = createSoapEnvelope();
        envelope.setOutputSoapObject(request);
        return invokeMethod(methodName, envelope);
    }

    /**
     * Used by nearly all public methods. On success returnValue holds either the raw reply string
     * (getOnlyXml true) or an instance of typeClass parsed from it; on failure returnValue is left
     * as MethodResult set it.
     */
    private <T extends XmlObjectBase> MethodResult invokeMethod(String methodName,
                                                                Class<T> typeClass,
                                                                SoapObject request, boolean getOnlyXml) {
        MethodResult res = invokeMethod(methodName, request);
        // Parsing happens only for a successful result, so an error reply is never parsed as the
        // requested entity type.
        if (res.success) {
            res.returnValue = getOnlyXml ? mSoapValue : XmlObjectBase.parseObject(mSoapValue, typeClass);
        }
        // Cleared once the value has been handed over, so the reply text does not stay in this
        // object after a typed call.
        mSoapValue = "";
        return res;
    }

    /**
     * Quick reachability check that does not use SOAP or credentials. It sends an HTTP HEAD to the
     * endpoint address and returns true only when the status code is exactly 200.
     */
    public boolean pingEndPointAddress() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mEndPointAddress).openConnection();
            // Redirects are not followed, so an endpoint that answers with a 3xx status counts as
            // unreachable (false).
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("HEAD");
            // Any exception, including a malformed or empty address, gives false instead of
            // propagating.
            return (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Throwable e) {
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    /**********************************************************************************************
     *
     * WCF methods
     *
     **********************************************************************************************/
    public MethodResult fnCheckClientApplicationLicense() {
        // Reply is always parsed into Result. Apart from the credentials, the fixed
        // APPLICATION_LICENSE_ID is the only input.
        SoapObject so = createSoapObject("CheckClientApplicationLicense");
        so.addProperty("iApplicationId", APPLICATION_LICENSE_ID);
        return invokeMethod("CheckClientApplicationLicense", Result.class, so, false);
    }

    /**
     * Needs no extra parameters, but invokeMethod still requires mXmlUserCredentials to be
     * non-empty, so some credentials XML has to be set first.
     */
    public MethodResult fnGetUserCredentials(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetUserCredentials");
        return invokeMethod("GetUserCredentials", UserCredentials.class, so, getOnlyXml);
    }

    public MethodResult fnGetCompany(int companyId, boolean getOnlyXml) {
        SoapObject soap = createSoapObject("GetCompany");
        soap.addProperty("companyId", companyId);
        return invokeMethod("GetCompany", CompanyItem.class, soap, getOnlyXml);
    }


    /**
     * The where clause is text built on the client from the parameter object and sent as whereStm;
     * the service applies it to the company query.
     */
    public MethodResult fnGetCompanies(CompaniesParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetCompanies");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        return invokeMethod("GetCompanies", Companies.class, so, getOnlyXml);
    }

    public MethodResult fnGetLocation(int locationId, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetLocation");
        so.addProperty("locationId", locationId);
        return invokeMethod("GetLocation", LocationItem.class, so, getOnlyXml);
    }

    /**
     * Unlike most list calls, this one passes the parameter object's companyId and whereStm fields
     * directly, with no builder method.
     */
    public MethodResult fnGetLocationsForCompany(LocationsParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetLocationsForCompany");
        so.addProperty("companyId", params.companyId);
        so.addProperty("whereStm", params.whereStm);
        return invokeMethod("GetLocationsForCompany", Locations.class, so, getOnlyXml);
    }

    public MethodResult fnGetArticles(ArticlesParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetArticles");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        return invokeMethod("GetArticles", Articles.class, so, getOnlyXml);
    }

    public MethodResult fnGetControlCategories(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetControlCategories");
        // Empty filter and ordering strings are sent, so the whole list is requested.
        so.addProperty("whereStm", "");
        so.addProperty("orderBy", "");
        return invokeMethod("GetControlCategories", ControlCategories.class, so, getOnlyXml);
    }

    /**
     * Parameter order differs from the other getters: the getOnlyXml flag comes first and the
     * companyId second.
     */
    public MethodResult fnGetControlCategoryCompanies(boolean getOnlyXml, int companyId) {
        SoapObject so = createSoapObject("GetControlCategoryCompanies");
        so.addProperty("companyId", companyId);
        return invokeMethod("GetControlCategoryCompanies", ControlCategoryCompanies.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportFieldGroups(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportFieldGroups");
        return invokeMethod("GetJobReportFieldGroups", JobReportFieldGroups.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportFields(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportFields");
        return invokeMethod("GetJobReportFields", JobReportFields.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportSheetControlCategories(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportSheetControlCategories");
        return invokeMethod("GetJobReportSheetControlCategories", JobReportSheetControlCategories.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportSheetEquipments(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportSheetEquipments");
        return invokeMethod("GetJobReportSheetEquipments", JobReportSheetEquipments.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportSheets(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportSheets");
        return invokeMethod("GetJobReportSheets", JobReportSheets.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportSheetGroups(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportSheetGroups");
        return invokeMethod("GetJobReportSheetGroups", JobReportSheetGroups.class, so, getOnlyXml);
    }


    /**
     * The company id is sent under the name "company", which differs from "companyId" used by
     * other calls.
     */
    public MethodResult fnGetEPCStoresWithAvailableEPCs(int company, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetEPCStoresWithAvailableEPCs");
        so.addProperty("company", company);
        return invokeMethod("GetEPCStoresWithAvailableEPCs", EPCStores.class, so, getOnlyXml);
    }

    /**
     * Unlike the typed getters, this returns the raw reply string as returnValue and never parses
     * it.
     */
    public MethodResult fnUnlockEpcCode(EPCSerials items) {
        SoapObject so = createSoapObject("UnlockEpcCode");
        // A null items argument is sent as an empty xmlEpcSerial string, not skipped.
        so.addProperty("xmlEpcSerial", items == null ? "" : items.generateXml());
        MethodResult m = invokeMethod("UnlockEpcCode", so);
        if (m.success) {
            // Read straight after the base overload returns; that overload does not clear
            // mSoapValue, so the reply text stays stored here until the next call.
            m.returnValue = mSoapValue;
        }
        return m;
    }

    /**
     * Reply is parsed into EPCSerials, the same type that fnUnlockEpcCode takes as input.
     */
    public MethodResult fnGetNextEPCRangeFromStore(EpcParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetNextEPCRangeFromStore");
        so.addProperty("company", params.company);
        // The boolean is sent as an integer, for example true becomes 1 and false becomes 0,
        // whereas fnProcessInspection sends isAsync as a boolean.
        so.addProperty("doLock", (params.doLock ? 1 : 0));
        so.addProperty("store", params.store);
        so.addProperty("range", params.range);
        return invokeMethod("GetNextEPCRangeFromStore", EPCSerials.class, so, getOnlyXml);
    }

    public MethodResult fnGetEquipments(EquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetEquipments");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        return invokeMethod("GetEquipments", Equipments.class, so, getOnlyXml);
    }

    /**
     * The paged variant sends the same filter and grouping as fnGetEquipments, plus the range
     * bounds from params.from and params.to.
     */
    public MethodResult fnGetEquipmentsWithPaging(EquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetEquipmentsWithPaging");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        // The bounds are passed through unchanged, so their meaning, such as whether iTo is
        // inclusive, is decided by the service.
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetEquipmentsWithPaging", Equipments.class, so, getOnlyXml);
    }

    /**
     * A null request is sent as an empty xmlRequest string. The reply is parsed into the same
     * JobStatusRequest type that was sent.
     */
    public MethodResult fnSummaryJobStatusByYears(JobStatusRequest item, boolean getOnlyXml) {
        SoapObject so = createSoapObject("SummaryJobStatusByYears");
        so.addProperty("xmlRequest", item == null ? "" : item.generateXml());
        return invokeMethod("SummaryJobStatusByYears", JobStatusRequest.class, so, getOnlyXml);
    }

    public MethodResult fnGetDocuments(DocumentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocuments");
        // The document-related calls use buildSqlWhereConditionV2, while most other calls use
        // buildSqlWhereCondition, so changing either builder affects different sets of operations.
        so.addProperty("whereStm", params.buildSqlWhereConditionV2());
        // Property names must match the service parameter names exactly, including case: these
        // calls send "OrderBy", while fnGetControlCategories sends "orderBy".
        so.addProperty("OrderBy", "");
        return invokeMethod("GetDocuments", Documents.class, so, getOnlyXml);
    }


    public MethodResult fnGetDocumentsWithPaging(DocumentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereConditionV2());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetDocumentsWithPaging", Documents.class, so, getOnlyXml);
    }

    public MethodResult fnGetDocumentArticles(DocumentArticleParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentArticles");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetDocumentArticles", DocumentArticles.class, so, getOnlyXml);
    }


    public MethodResult fnGetDocumentArticlesWithPaging(DocumentArticleParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentArticlesWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetDocumentArticlesWithPaging", DocumentArticles.class, so, getOnlyXml);
    }


    public MethodResult fnGetDocumentJobs(DocumentJobParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentJobs");
        so.addProperty("whereStm", params.buildSqlWhereConditionV2());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetDocumentJobs", DocumentJobs.class, so, getOnlyXml);
    }

    public MethodResult fnGetDocumentJobsWithPaging(DocumentJobParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentJobsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereConditionV2());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetDocumentJobsWithPaging", DocumentJobs.class, so, getOnlyXml);
    }

    public MethodResult fnGetDocumentEquipments(DocumentEquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentEquipments");
        so.addProperty("whereStm", params.buildSqlWhereConditionV2());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetDocumentEquipments", DocumentEquipments.class, so, getOnlyXml);
    }


    public MethodResult fnGetDocumentEquipmentsWithPaging(DocumentEquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDocumentEquipmentsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereConditionV2());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom",  params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetDocumentEquipmentsWithPaging", DocumentEquipments.class, so, getOnlyXml);
    }

    /**
     * Job queries follow the same pattern as the document queries: whereStm from the parameter
     * builder and an empty OrderBy.
     */
    public MethodResult fnGetJobs(JobParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobs");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetJobs", Jobs.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobsWithPaging(JobParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom",  params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetJobsWithPaging", Jobs.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobEquipments(JobEquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobEquipments");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetJobEquipments", JobEquipments.class, so, getOnlyXml);
    }


    public MethodResult fnGetJobEquipmentsWithPaging(JobEquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobEquipmentsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom",  params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetJobEquipmentsWithPaging", JobEquipments.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReports(JobReportParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReports");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetJobReports", JobReports.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportsWithPaging(JobReportParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetJobReportsWithPaging", JobReports.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportValues(JobReportValueParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportValues");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetJobReportValues", JobReportValues.class, so, getOnlyXml);
    }

    public MethodResult fnGetJobReportValuesWithPaging(JobReportValueParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetJobReportValuesWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom",  params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetJobReportValuesWithPaging", JobReportValues.class, so, getOnlyXml);
    }

    /**
     * Reply is parsed into ImageInfos, a class name that differs from the operation name.
     */
    public MethodResult fnGetImages(ImageParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetImages");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetImages", ImageInfos.class, so, getOnlyXml);
    }

    public MethodResult fnGetImagesWithPaging(ImageParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetImagesWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetImagesWithPaging", ImageInfos.class, so, getOnlyXml);
    }

    public MethodResult fnGetImageEquipments(ImageEquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetImageEquipments");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetImageEquipments", ImageEquipments.class, so, getOnlyXml);
    }

    public MethodResult fnGetImageEquipmentsWithPaging(ImageEquipmentParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetImageEquipmentsWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetImageEquipmentsWithPaging", ImageEquipments.class, so, getOnlyXml);
    }

    public MethodResult fnGetImageJobReportValues(ImageJobReportParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetImageJobReportValues");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        return invokeMethod("GetImageJobReportValues", ImageJobReportValues.class, so, getOnlyXml);
    }

    public MethodResult fnGetImageJobReportValuesWithPaging(ImageJobReportParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetImageJobReportValuesWithPaging");
        so.addProperty("whereStm", params.buildSqlWhereCondition());
        so.addProperty("OrderBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo", params.to);
        return invokeMethod("GetImageJobReportValuesWithPaging", ImageJobReportValues.class, so, getOnlyXml);
    }

    /**
     * The data-set, data-value and data-sheet calls use the sWhere and sGroupBy parameter names
     * like the equipment calls, and always send an empty grouping.
     */
    public MethodResult fnGetDataSets(DataSetParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDataSets");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        return invokeMethod("GetDataSets", DataSets.class, so, getOnlyXml);
    }

    public MethodResult fnGetDataSetsWithPaging(DataSetParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDataSetsWithPaging");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetDataSetsWithPaging", DataSets.class, so, getOnlyXml);
    }

    public MethodResult fnGetDataValues(DataValueParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDataValues");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        return invokeMethod("GetDataValues", DataValues.class, so, getOnlyXml);
    }

    public MethodResult fnGetDataValuesWithPaging(DataValueParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDataValuesWithPaging");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetDataValuesWithPaging", DataValues.class, so, getOnlyXml);
    }

    public MethodResult fnGetDataSheetItems(DataSheetItemParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDataSheetItems");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        return invokeMethod("GetDataSheetItems", DataSheetItems.class, so, getOnlyXml);
    }

    public MethodResult fnGetDataSheetItemsWithPaging(DataSheetItemParameters params, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetDataSheetItemsWithPaging");
        so.addProperty("sWhere", params.buildSqlWhereCondition());
        so.addProperty("sGroupBy", "");
        so.addProperty("iFrom", params.from);
        so.addProperty("iTo",  params.to);
        return invokeMethod("GetDataSheetItemsWithPaging", DataSheetItems.class, so, getOnlyXml);
    }


    /**
     * The write operations below always parse the reply (getOnlyXml is fixed to false). They also
     * call generateXml on their argument with no null check, unlike fnUnlockEpcCode and
     * fnSummaryJobStatusByYears.
     */
    public MethodResult fnAddOrUpdateInspection(Inspection inspection) {
        SoapObject so = createSoapObject("AddOrUpdateInspection");
        so.addProperty("xmlData", inspection.generateXml());
        // The fully qualified name points to the same Inspection entity imported above.
        return invokeMethod("AddOrUpdateInspection", onix.ep.orderimportservice.entities.Inspection.class, so, false);
    }


    public MethodResult fnAddOrUpdateInspectionXml(InspectionXml inspection) {
        SoapObject so = createSoapObject("AddOrUpdateInspectionXml");
        so.addProperty("xmlData", inspection.generateXml());
        return invokeMethod("AddOrUpdateInspectionXml", InspectionXml.class, so, false);
    }


    public MethodResult fnAddOrUpdatePartialInspectionXml(InspectionXml inspection) {
        SoapObject so = createSoapObject("AddOrUpdatePartialInspectionXml");
        so.addProperty("xmlData", inspection.generateXml());
        // Unlike the full upload, the partial upload's reply is parsed as a Result, not as an
        // InspectionXml.
        return invokeMethod("AddOrUpdatePartialInspectionXml", onix.ep.orderimportservice.entities.Result.class, so, false);
    }


    /**
     * Reads one inspection by id; the typed overload parses the reply into Inspection.
     */
    public MethodResult fnGetInspection(int id) {
        SoapObject so = createSoapObject("GetInspection");
        so.addProperty("inspectionId", id);
        return invokeMethod("GetInspection", Inspection.class, so, false);

    }

    public MethodResult fnGetInspectionXml(int id) {
        SoapObject so = createSoapObject("GetInspectionXml");
        so.addProperty("inspectionXmlId", id);
        return invokeMethod("GetInspectionXml", InspectionXml.class, so, false);
    }

    /**
     * Fetches one slice of an inspection's XML, with from and to sent as iFrom and iTo as in the
     * paged list calls.
     */
    public MethodResult fnGetPartialInspectionXml(int id, int from, int to) {
        SoapObject so = createSoapObject("GetPartialInspectionXml");
        so.addProperty("inspectionXmlId", id);
        so.addProperty("iFrom",  from);
        so.addProperty("iTo",  to);
        return invokeMethod("GetPartialInspectionXml", InspectionXml.class, so, false);
    }

    /**
     * Sends the whole serialized inspection and parses the reply back into an Inspection.
     */
    public MethodResult fnCleanInspection(Inspection inspection) {
        SoapObject so = createSoapObject("CleanInspection");
        so.addProperty("xmlData", inspection.generateXml());
        return invokeMethod("CleanInspection", Inspection.class, so, false);
    }

    /**
     * Sends the whole serialized inspection, not only an id, to identify what to delete.
     */
    public MethodResult fnDeleteInspection(Inspection inspection) {
        SoapObject so = createSoapObject("DeleteInspection");
        so.addProperty("xmlData", inspection.generateXml());
        return invokeMethod("DeleteInspection", Inspection.class, so, false);
    }


    /**
     * The metadata goes as XML and the raw bytes go as a Base64 string in the same request.
     */
    public MethodResult fnUploadInspectionBinary(InspectionBinary inspection, byte[] binaryData) {
        SoapObject so = createSoapObject("UploadInspectionBinary");
        so.addProperty("xmlData", inspection.generateXml());
        // Base64 turns every 3 bytes into 4 characters; for example, the bytes 1, 2, 3 are sent as
        // "AQID".
        so.addProperty("binaryContent", Base64.encode(binaryData));
        return invokeMethod("UploadInspectionBinary", InspectionBinary.class, so, false);
    }

    /**
     * isAsync is sent as a SOAP boolean; whether the call waits for processing to finish is
     * decided by the service.
     */
    public MethodResult fnProcessInspection(Inspection inspection, boolean isAsync) {
        SoapObject so = createSoapObject("ProcessInspection");
        so.addProperty("xmlData", inspection.generateXml());
        // This is the only call in this class that sends a boolean property as is;
        // fnGetNextEPCRangeFromStore converts its flag to 1 or 0.
        so.addProperty("isAsync", isAsync);
        return invokeMethod("ProcessInspection", Inspection.class, so, false);
    }

    /**
     * Unlike the other wrappers, this method name has no "fn" prefix; it sends only the
     * credentials.
     */
    public MethodResult getContactControlCategories(boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetContactControlCategories");
        return invokeMethod("GetContactControlCategories", ContactControlCategories.class, so, getOnlyXml);
    }

    /**
     * Unlike the other wrappers, this method name starts with a capital letter; it sends the
     * customer company id as companyCustomerId.
     */
    public MethodResult GetCompanyCompanyControlCategories(int companyCustomerId, boolean getOnlyXml) {
        SoapObject so = createSoapObject("GetCompanyCompanyControlCategories");
        so.addProperty("companyCustomerId", companyCustomerId);
        return invokeMethod("GetCompanyCompanyControlCategories", CompanyCompanyControlCategories.class, so, getOnlyXml);
    }

}
