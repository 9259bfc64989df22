/*
 * Backs a RecyclerView gallery of background images, each row showing one drawable with its text
 * label taken from two parallel arrays at the same position. Taps arrive through each view holder,
 * which forwards them to the registered listener, records the tapped position as the selection and
 * smoothly scrolls to it. A selection can also be set from a drawable resource id with
 * selectDrawable and read back as an id with getSelectedDrawable. The state these paths share is
 * the selected position plus the RecyclerView captured on attach.
 */
package ch.selmevex.love.clock.settings.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.selmevex.love.clock.R;

import java.util.Arrays;
import java.util.List;

public class BackgroundGalleryAdapter extends RecyclerView.Adapter<BackgroundGalleryAdapter.BackgroundViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Row order is defined here; getItemCount counts this array, and labels must hold one string
     * per entry in the same order, or rows bind the wrong text or labelList.get throws for
     * positions past its end.
     */
    private Integer[] drawables = {
            R.drawable.bgblack,
            R.drawable.bgblackgrid,
            R.drawable.bgblacktotal,
            R.drawable.bggrey,
            R.drawable.bgtrans_black,
            R.drawable.bgtrans_white,
            R.drawable.bgwhitetotal,
            R.drawable.bgwhitewithline,
            R.drawable.bgblue,
            R.drawable.bgbluelight,
            R.drawable.bgbluerelief,
            R.drawable.bgbluedark,
            R.drawable.bgtuerkis,
            R.drawable.bgtuerkisbright,
            R.drawable.bgtuerkisdark,
            R.drawable.bglila,
            R.drawable.bglilabright,
            R.drawable.bgliladark,
            R.drawable.bgmagenta,
            R.drawable.bgpinkwet,
            R.drawable.bgpink,
            R.drawable.bgpinkbright,
            R.drawable.bgpinkdark,
            R.drawable.bghearts,
            R.drawable.bgred,
            R.drawable.bgredbright,
            R.drawable.bgreddark,
            R.drawable.bgorange,
            R.drawable.bgorangebright,
            R.drawable.bgorangedark,
            R.drawable.bgyellow,
            R.drawable.bgyellowbright,
            R.drawable.bgyellowdark,
            R.drawable.bggrass,
            R.drawable.bggreen,
            R.drawable.bggreenbright,
            R.drawable.bggreenleaves,
            R.drawable.bggreendark
    };
    /**
     * Arrays.asList gives a fixed-size list backed by the array, so the list and the array hold
     * the same ids in the same order.
     */
    private List<Integer> drawableList = Arrays.asList(drawables);

    private Integer[] labels = {
            R.string.backgroundColorBlack,
            R.string.backgroundColorBlackGrid,
            R.string.backgroundColorBlackTotal,
            R.string.backgroundColorGrey,
            R.string.backgroundColorTransBlack,
            R.string.backgroundColorTransWhite,
            R.string.backgroundColorWhiteTotal,
            R.string.backgroundColorWhiteLine,
            R.string.backgroundColorBlue,
            R.string.backgroundColorBlueLight,
            R.string.backgroundColorBlueRelief,
            R.string.backgroundColorBlueDark,
            R.string.backgroundColorTuerkis,
            R.string.backgroundColorTuerkisBright,
            R.string.backgroundColorTuerkisDark,
            R.string.backgroundColorLiLa,
            R.string.backgroundColorLiLaBright,
            R.string.backgroundColorLiLaDark,
            R.string.backgroundColorMagenta,
            R.string.backgroundColorPinkWet,
            R.string.backgroundColorPink,
            R.string.backgroundColorPinkBright,
            R.string.backgroundColorPinkDark,
            R.string.backgroundColorHeart,
            R.string.backgroundColorRed,
            R.string.backgroundColorRedBright,
            R.string.backgroundColorRedDark,
            R.string.backgroundColorOrange,
            R.string.backgroundColorOrangeBright,
            R.string.backgroundColorOrangeDark,
            R.string.backgroundColorYellow,
            R.string.backgroundColorYellowBright,
            R.string.backgroundColorYellowDark,
            R.string.backgroundColorGrass,
            R.string.backgroundColorGreen,
            R.string.backgroundColorgreenBright,
            R.string.backgroundColorGreenLeaves,
            R.string.backgroundColorgreenDark
    };
    private List<Integer> labelList = Arrays.asList(labels);

    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    /**
     * Set only in onAttachedToRecyclerView; selectDrawable and the click handler scroll through
     * it, so they need the adapter to be attached first.
     */
    private RecyclerView recyclerView;
    /**
     * Position of the chosen row, null until a click (with a listener registered) or
     * selectDrawable sets it; getSelectedDrawable unboxes it, so it needs one of those to have run
     * first.
     */
    private Integer selectedIndex;
    private Context context;

    BackgroundGalleryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_gallery_item, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, final int position) {
       // Sets the drawable as the ImageView's background rather than its image content; position
       // indexes both lists in step.
       holder.image.setBackgroundResource(drawableList.get(position));
       holder.label.setText(labelList.get(position));
    }

    @Override
    public int getItemCount() {
        return drawableList.size();
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView label;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.bg_gallery_item_id);
            label = itemView.findViewById(R.id.bg_gallery_item_text);
            // The holder is reused for other positions when rebound, so the position is read at
            // click time rather than captured here.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, a tap does nothing at all, not even record the
            // selection or scroll.
            if (itemClickListener != null) {
                // The listener runs before selectedIndex changes, so calling getSelectedDrawable
                // inside it still yields the previous choice.
                itemClickListener.onItemClick(v, getAdapterPosition());
                selectedIndex = getAdapterPosition();
                recyclerView.smoothScrollToPosition(selectedIndex);
            }
        }
    }

    // falls back to the first drawable when the id is not in the list
    public Integer indexOfDrawable(long id){
        // Linear search; each Integer element unboxes and widens to long for the comparison.
        // Example: the id of R.drawable.bggrey yields 3, and an id not in the array yields 0, so a
        // miss cannot be told apart from a match on the first entry.
        Integer result = 0;
        for (int i = 0; i < drawables.length; i++) {
            if(drawables[i] == id){
                result = i;
                break;
            }
        }
        return result;
    }

    public void selectDrawable(long id){
        selectedIndex = indexOfDrawable(id);
        // Jumps without animation, unlike the smooth scroll used for taps.
        recyclerView.scrollToPosition(selectedIndex);
    }

    public long getSelectedDrawable(){
        // Maps the stored position back to a resource id, the inverse of indexOfDrawable for ids
        // that are in the array.
        return drawables[selectedIndex];
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Besides receiving taps, a non-null listener is what lets onClick record and scroll to a
        // selection.
        this.itemClickListener = itemClickListener;
    }
}
