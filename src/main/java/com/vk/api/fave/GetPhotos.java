/*
 * Paged request for fave.getPhotos whose items are parsed into Photo objects by Photo.PARSER.
 */
package com.vk.api.fave;

import com.vk.dto.photo.Photo;
import com.renrero.next.api.ListApiRequest;

public final class GetPhotos extends ListApiRequest<Photo>
{
    public GetPhotos( int offset, int count )
    {
        super( "fave.getPhotos", Photo.PARSER );
        putParam( "offset", offset ).putParam( "count", count );
        // photo_sizes=1 is sent on every page, whatever the offset and count.
        putParam( "photo_sizes", 1 );
    }
}
