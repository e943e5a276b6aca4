/*
 * Holds a signing-service login, either an email and password or an OAuth token set, and writes it
 * to or reads it from a DocusignLogin XML element. The string fields start empty and every setter
 * ignores null, so the length checks here never see null. Expiry is kept as epoch milliseconds and
 * converted to seconds remaining or to a UTC timestamp string.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.XmlUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocusignLogin implements Serializable {

    private static final long serialVersionUID = -6768490380757662141L;

	private String               email;
    private String               password;
    private String 				 accessToken;
    private long 			     expiration; //milliseconds from 1970
    private String 				 refreshToken;

    public DocusignLogin() {
        this.email = "";
        this.password = "";
        this.accessToken = "";
        this.refreshToken = "";
    }

    /**
     * Copies all five fields, so the copy can be changed without touching the source.
     */
    public DocusignLogin(DocusignLogin that) {
        this.email = that.email;
        this.password = that.password;
        this.accessToken = that.accessToken;
        this.expiration = that.expiration;
        this.refreshToken = that.refreshToken;
    }

    public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (email != null)
			this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (password != null)
			this.password = password;
	}

	public boolean hasCredentials() {
		return email.length() > 0 && password.length() > 0;
	}

	public void removeCredentials() {
	    this.email = "";
	    this.password = "";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
	    if (accessToken != null)
		    this.accessToken = accessToken;
	}

	public long getExpiration() {
		return expiration;
	}

	public void setExpiration(long milliseconds) {
		this.expiration = milliseconds;
	}

	/**
	 * Seconds left until expiry, truncated toward zero. For example, an expiry 90,500 ms ahead
	 * gives 90, and a past expiry gives a negative count.
	 */
	public long getExpiresIn() {
		long result = (expiration - (new Date()).getTime()) / 1000;
		return result;
	}

	/**
	 * Takes a lifetime in seconds counted from now: "3600" sets expiration to now plus 3,600,000
	 * ms. Text that is not a whole number throws NumberFormatException.
	 */
	public void setExpiresIn(String expires) {
	    if (expires != null)
	    {
		    long seconds = Long.parseLong(expires);
		    setExpiration((new Date()).getTime() + seconds * 1000);
	    }
	}

	public void setExpiresIn(Long expires) {
	    if (expires != null)
	    {
		    setExpiration((new Date()).getTime() + expires * 1000);
	    }
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
	    if (refreshToken != null)
		    this.refreshToken = refreshToken;
	}

    /**
     * Appends one element only when email and password are both set or hasOauth holds. When both
     * hold, the same element carries the attributes and the three token children; with neither,
     * nothing is written.
     */
    public void saveXml(Element user) {
	    Element dsCredentials = null;
	    if (email.length() > 0 && password.length() > 0) {
		    dsCredentials = user.getOwnerDocument().createElement("DocusignLogin");
		    user.appendChild(dsCredentials);
		    dsCredentials.setAttribute("email", email);
		    dsCredentials.setAttribute("password", password);
	    }
	    if (hasOauth()) {
		    Document doc = user.getOwnerDocument();
		    if (dsCredentials == null) {
			    dsCredentials = doc.createElement("DocusignLogin");
			    user.appendChild(dsCredentials);
		    }
		    dsCredentials.setAttribute("oauth", "true");
		    Element child = doc.createElement("AccessToken");
		    dsCredentials.appendChild(child);
		    child.setTextContent(accessToken);

		    child = doc.createElement("Expires");
		    dsCredentials.appendChild(child);
		    child.setTextContent(getExpirationIso8601());

		    child = doc.createElement("RefreshToken");
		    dsCredentials.appendChild(child);
		    child.setTextContent(refreshToken);
	    }
    }

    /**
     * Credentials are taken only when both attributes are non-empty, and tokens only when oauth is
     * exactly "true". Because the setters skip null, a null node content leaves that field
     * unchanged.
     */
    public void loadXml(Element elemCred) {
	    String email = elemCred.getAttribute("email");
	    String pwd = elemCred.getAttribute("password");
	    if (email.length() > 0 && pwd.length() > 0) {
		    setEmail(email);
		    setPassword(pwd);
	    }
	    String oauth = elemCred.getAttribute("oauth");
	    if ("true".equals(oauth)) {
		    setAccessToken(XmlUtil.getSingleNodeContent(elemCred, "AccessToken"));
		    setExpirationIso8601(XmlUtil.getSingleNodeContent(elemCred, "Expires"));
		    setRefreshToken(XmlUtil.getSingleNodeContent(elemCred, "RefreshToken"));
	    }
    }

    /**
     * Writing and parsing use the same pattern and UTC zone, so a saved expiry reads back to the
     * same millisecond.
     */
    private String getExpirationIso8601() {
	    Date date = new Date();
	    date.setTime(expiration);
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
	    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	    String result = formatter.format(date);
	    return result;
    }

    private void setExpirationIso8601(String expires) {
	    if (expires != null)
	    {
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
		    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		    try {
		        Date date = formatter.parse(expires);
		        expiration = date.getTime();
		    } catch (ParseException e) {
			    // An unparsable Expires value is only printed, and expiration keeps its previous
			    // value.
			    e.printStackTrace();
		    }
	    }
    }

	/**
	 * All three parts must be present. An expiration of 0, the default and the value after
	 * removeOauth, counts as absent.
	 */
	public boolean hasOauth() {
	    return accessToken.length() > 0 && expiration > 0 && refreshToken.length() > 0;
    }

    public void removeOauth() {
		accessToken = "";
		expiration = 0;
		refreshToken = "";
    }
}
