package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user. params are user name, password, email, names, surnames and id number, in
 * that order. The result is the raw response body whatever the status, so a refusal arrives as
 * "406 Not Acceptable: <reason>"; "" on IOException.
 */
public class RegisterData extends JsonPostData<RegisterData.OnRequestRegisterListener>
{
    public interface OnRequestRegisterListener extends JsonPostData.OnRequestPostListener
    {
    }

    @Override
    protected String service()
    {
        return Constants.SERVICE_REGISTER;
    }

    @Override
    protected void body(JSONObject jsonObject, String... params) throws JSONException
    {
        jsonObject.put("name", params[0]);
        jsonObject.put("pass", params[1]);
        jsonObject.put("mail", params[2]);
        jsonObject.put("nombres", params[3]);
        jsonObject.put("apellidos", params[4]);
        jsonObject.put("identificacion", params[5]);
    }
}
