package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in. params[0] is the user name and params[1] the password. The result is the raw
 * response body, or "" on IOException.
 */
public class LoginData extends JsonPostData<LoginData.OnRequestLoginListener>
{
    public interface OnRequestLoginListener extends JsonPostData.OnRequestPostListener
    {
    }

    @Override
    protected String service()
    {
        return Constants.SERVICE_LOGIN;
    }

    @Override
    protected void body(JSONObject jsonObject, String... params) throws JSONException
    {
        jsonObject.put("username", params[0]);
        jsonObject.put("password", params[1]);
    }
}
