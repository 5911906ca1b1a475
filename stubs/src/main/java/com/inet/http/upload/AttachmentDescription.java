/* Stand-in of the host platform: the description of an uploaded file in a request. */
package com.inet.http.upload;

import com.inet.annotations.JsonData;

/**
 * An uploaded file, as the client describes it.
 */
@JsonData
public class AttachmentDescription
{
    private String name;

    private AttachmentDescription()
    {
        // for json
    }

    /**
     * @return the file name
     */
    public String getName()
    {
        return name;
    }
}
