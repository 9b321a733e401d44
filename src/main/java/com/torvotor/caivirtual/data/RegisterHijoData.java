package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a child device. params[0] is the device name and params[1] the parent user id. The
 * result is the raw response body (a resource reference, read by GeneralParse.resource), or "" on
 * IOException.
 */
public class RegisterHijoData extends JsonPostData<RegisterHijoData.OnRequestRegisterHijoListener>
{
    public interface OnRequestRegisterHijoListener extends JsonPostData.OnRequestPostListener
    {
    }

    @Override
    protected String service()
    {
        return Constants.SERVICE_NEW_ACCOUNT;
    }

    @Override
    protected void body(JSONObject jsonObject, String... params) throws JSONException
    {
        jsonObject.put("device_name", params[0]);
        jsonObject.put("device_parent", params[1]);
    }
}
