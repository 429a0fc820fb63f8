/*
 * Binds check point groups and their field rows into an expandable list, with one holder per group
 * row and one per field row, created through the base adapter's factory methods. Each field holder
 * finds its controls once in initControls and stores the bound item as the tag of the description
 * view in populateData. Its click and text handlers read that tag at event time, so a recycled row
 * reports the item it currently shows. Taps on the photo, extended procedure and status controls,
 * and edits of the comment, go to listeners inherited from the base adapter. The comment box is
 * kept at least as tall as the description beside it.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import onix.ep.inspection.adapters.BaseExpandableListViewAdapter;
import onix.ep.inspection.adapters.IChildViewHolder;
import onix.ep.inspection.adapters.IGroupViewHolder;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.controls.StatusValueButton;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.Enums;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class CheckPointAdapter extends BaseExpandableListViewAdapter<CheckPointGroupItem, CheckPointFieldItem>{

	public CheckPointAdapter(Context context, int groupLayoutResource, int childLayoutResource) {
		super(context, groupLayoutResource, childLayoutResource);
	}
		
	@Override
	protected IChildViewHolder<CheckPointFieldItem> createChildViewHolder() {
		return new ChildViewHolder();
	}

	@Override
	protected IGroupViewHolder<CheckPointGroupItem> createGroupViewHolder() {
		return new GroupViewHolder();
	}
	
	class ChildViewHolder implements IChildViewHolder<CheckPointFieldItem>  {
		
		public TextView cellDescription;
		public EditText cellComment;
		public ImageView cellImage;
		public ImageView cellExtendedProcedure;
		public StatusValueButton cellStatus;
		/**
		 * Height watcher for the comment box, kept in a field so populateData adds it only once
		 * per holder, though populateData runs again each time the row is rebound.
		 */
		private TextWatcher mCommentHeightWatcher;
		
		@Override
		public void initControls(View convertView, int groupPosition,
				int childPosition) {
			cellDescription = (TextView)convertView.findViewById(R.id.cellDescription);
			cellComment = (EditText)convertView.findViewById(R.id.cellComment);			
			cellImage = (ImageView)convertView.findViewById(R.id.cellImage);
			cellExtendedProcedure = (ImageView)convertView.findViewById(R.id.cellExtendedProcedure);
			cellStatus = (StatusValueButton)convertView.findViewById(R.id.cellStatus);
					
			// Each tap handler reads the item from the description tag when tapped rather than
			// capturing it here, because this row can be rebound to other items. Nothing is sent
			// while no item is bound or no listener is set. The control id passed as the second
			// argument lets one listener tell the three controls apart.
			if (cellImage !=null) {
				cellImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckPointFieldItem item = (CheckPointFieldItem)cellDescription.getTag();
						if (item !=null && mChildRowControlsClickListener != null) {
							mChildRowControlsClickListener.onRowClick(item, R.id.cellImage);
						}
					}
				});
			}
			
			if (cellExtendedProcedure != null) {
				cellExtendedProcedure.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						CheckPointFieldItem item = (CheckPointFieldItem)cellDescription.getTag();
						if (item !=null && mChildRowControlsClickListener != null) {
							mChildRowControlsClickListener.onRowClick(item, R.id.cellExtendedProcedure);
						}					
					}
				});
			}
			
			if (cellStatus !=null)  {
				cellStatus.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						CheckPointFieldItem item = (CheckPointFieldItem)cellDescription.getTag();
						if (item !=null && mChildRowControlsClickListener != null) {
							mChildRowControlsClickListener.onRowClick(item, R.id.cellStatus);
						}					
					}
				});
			}
			
			// Comments are capped at 4000 characters. Every change, including the one caused by
			// setText in populateData, is passed on with the item from the description tag, which
			// is null until populateData has run.
			if (cellComment !=null)  {				
				UIHelper.setMaxLengthForTextControl(cellComment, 4000);				
				cellComment.addTextChangedListener(new TextWatcher() {
					
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						//не используется
					}
					
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
						//не используется
					}
					
					public void afterTextChanged(Editable editable) {
						CheckPointFieldItem item = (CheckPointFieldItem)cellDescription.getTag();
						String text = editable.toString();
						if (mChildRowTextChangedListener != null) {
							mChildRowTextChangedListener.onTextChanged(item, R.id.cellComment, text);
						}						
					}
				});			
				
			}
		}

		@Override
		public void updateView(View convertView, int groupPosition,
				int childPosition, boolean isLastChild, ViewGroup parent) {
			// The pre-draw callback fires after the row is measured and copies the description's
			// measured height into the comment box's minimum height. It removes itself so it acts
			// once per updateView call, and returning true lets that frame draw.
			if (cellDescription != null && cellComment != null) {
				ViewTreeObserver vto = cellDescription.getViewTreeObserver();
				
			    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			    	
		            @Override  
		            public boolean onPreDraw() {   		                 
		            	 ViewTreeObserver obs = cellDescription.getViewTreeObserver();
		            	 obs.removeOnPreDrawListener(this);
		            	 
	                 int h =  cellDescription.getMeasuredHeight();
	                 
	                 ViewGroup.LayoutParams params = cellComment.getLayoutParams();
	                 params.height = params.WRAP_CONTENT;
	                 cellComment.setLayoutParams(params);
	                 
	                 cellComment.setMinHeight(h);
	                 Log.i("addOnPreDrawListener", " hei " + h);
	                 
		             return true;  
		             
		            }  
		        });
			    			    
			    // An empty comment box is stretched with MATCH_PARENT so the blank field still
			    // fills the row; once it has text it wraps its content so it can grow with extra
			    // lines.
			    String text = cellComment.getText().toString();
			    if (TextUtils.isEmpty(text)) {
			    	ViewGroup.LayoutParams params = cellComment.getLayoutParams();
		            params.height = params.MATCH_PARENT;
		            cellComment.setLayoutParams(params);
			    } else {
			    	ViewGroup.LayoutParams params = cellComment.getLayoutParams();
		            params.height = params.WRAP_CONTENT;
		            cellComment.setLayoutParams(params);
			    }
                
			}
		}

		@Override
		public void populateData(CheckPointFieldItem item) {
			if (cellDescription !=null) {
				// Sort value and description go on two lines, for example sort 1.2 and description
				// Brakes show "1.2" above "Brakes". The tag is set before the comment text below,
				// so the text callback fired by that setText already sees the new item.
				cellDescription.setText(String.format("%s\n%s", item.sort, StringHelper.getEscapeNullValue(item.description)));
				cellDescription.setTag(item);
			}
			
			if (cellComment != null) { 
			
				cellComment.setText(StringHelper.getEscapeNullValue(item.comment));
				cellComment.setText(StringHelper.getEscapeNullValue(item.comment));
				// Before each edit, a comment box shorter than the description gets its minimum
				// height raised to match, and its height switches to wrap content so it can grow
				// past the MATCH_PARENT height updateView sets for an empty comment.
				if (mCommentHeightWatcher == null) cellComment.addTextChangedListener(mCommentHeightWatcher = new TextWatcher() {				
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// не используется							
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
						if (cellDescription.getMeasuredHeight() > cellComment.getMeasuredHeight()) {
		                	 cellComment.setMinHeight(cellDescription.getMeasuredHeight());
		                 }
						ViewGroup.LayoutParams params = cellComment.getLayoutParams();
				        params.height = params.WRAP_CONTENT;
				        cellComment.setLayoutParams(params);
					}
					
					@Override
					public void afterTextChanged(Editable s) {										
						// не используется		

					}
				});
			}
			
			if (cellStatus !=null) {
				// The stored status value is mapped to the enum the status button draws.
				Enums.StatusValue status = Enums.StatusValue.getEnum(item.statusValue);
				cellStatus.setStatus(status);
			}
			
			// A null image list and an empty one both show the plain camera; one or more images
			// show the checked camera.
			if (cellImage !=null) {
				if (item.getImages() == null || item.getImages().size() == 0) {
					cellImage.setImageResource(R.drawable.btn_camera_black_60x60);
				} else {
					cellImage.setImageResource(R.drawable.btn_camera_check_60x60);
				}
			}
			
			if (cellExtendedProcedure != null) {
				// The green information icon appears only when extended procedures hold non-blank
				// text; null, empty or whitespace-only text such as "  " shows the plain icon.
				if (item.extendedProcedures == null) {
					cellExtendedProcedure.setImageResource(R.drawable.information_60x60);
				} else {
					if (StringHelper.getEscapeNullValue(item.extendedProcedures).trim().length() == 0){
						cellExtendedProcedure.setImageResource(R.drawable.information_60x60);
					} else {
						cellExtendedProcedure.setImageResource(R.drawable.information_green_60x60);
					}
				}
			}
			
		}		
	}
	
	/**
	 * Group holder whose item is kept as the tag of the status-change button, so the tap handler
	 * can report that group and the button id to the inherited group listener.
	 */
	class GroupViewHolder implements IGroupViewHolder<CheckPointGroupItem> {
		public TextView cellText;
		public ImageView cellChangeStatus;
		
		@Override
		public void initControls(View convertView, int position) {
			cellText = (TextView)convertView.findViewById(R.id.cellText);
			cellChangeStatus = (ImageView)convertView.findViewById(R.id.cellChangeStatus);
			
			if (cellChangeStatus != null) {
				cellChangeStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckPointGroupItem item = (CheckPointGroupItem)cellChangeStatus.getTag();
						if (item !=null && mGroupRowControlsClickListener != null) {
							mGroupRowControlsClickListener.onRowClick(item, R.id.cellChangeStatus);
						}
					}
				});
			}
		}

		@Override
		public void updateView(View convertView, int position,	boolean isExpanded, ViewGroup parent) {
			// не используется
			
		}

		@Override
		public void populateData(CheckPointGroupItem item) {
			if (cellText != null) {
				// For example sort 3 and description Lights are shown as "3  -  Lights".
				cellText.setText(String.format("%s  -  %s", item.sort, StringHelper.getEscapeNullValue(item.description)));
			}
			
			if (cellChangeStatus != null) {
				cellChangeStatus.setTag(item);
			}
		}
		
	}
}
