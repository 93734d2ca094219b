/*
 * Keeps one shared, lazily created holder for a token string, a list of names and two untyped
 * cached values. The map overlays read and replace the cached values. clear resets all four to
 * null, and each getter returns whatever was last set, or null.
 */
package app.data;

import java.util.ArrayList;

public class SessionStore
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    static        SessionStore      instance;
    private       Object            landmarks;
    private       Object            geoFences;
    private       String            token;
    private       ArrayList<String> names;

    public static synchronized SessionStore getInstance()
    {
        if (instance == null)
            instance = new SessionStore();

        return instance;
    }

    public void clear()
    {
        landmarks = null;
        geoFences = null;
        token = null;
        names = null;
    }

    public String clearToken()
    {
        // Nulls the token and returns the assigned value, so the result is always null.
        return token = null;
    }

    public ArrayList<String> getNames()
    {
        return names;
    }

    public Object getGeoFences()
    {
        return geoFences;
    }

    public Object getLandmarks()
    {
        return landmarks;
    }

    public String getToken()
    {
        return token;
    }

    public void setNames(ArrayList<String> names)
    {
        this.names = names;
    }

    public void setGeoFences(Object geoFences)
    {
        this.geoFences = geoFences;
    }

    public void setLandmarks(Object landmarks)
    {
        this.landmarks = landmarks;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
}
