// Stand-in for the emojicon library's grid fragment, which no registry serves here. The app uses
// only its click listener; the grid itself is drawn by EmojiconsFragment.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
