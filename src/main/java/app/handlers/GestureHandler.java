/*
 * Turns callbacks from an Android GestureDetector into screen-specific actions. Each overridden
 * callback switches on mode, casts target to the listener type for that mode, and reaches through
 * that listener's public fields into its activity or fragment. Modes without their own branch fall
 * back to SimpleOnGestureListener, whose callbacks return false. Fling branches measure travel
 * between the two events and call the swipe helpers, which switch on mode again. A fling with
 * positive diffY (finger moving down the screen) calls onSwipeUpAction, and negative diffY calls
 * onSwipeDownAction.
 */
package app.handlers;

import android.net.Uri;
import android.os.Message;
import io.appmetrica.analytics.AppMetrica;
import java.util.Collections;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.network.LinkTouchHandler;
import banner.BannerHost;
import gesture.ScrollTouchListener;
import gesture.SearchEngineTouchListener;
import gesture.ViewPagerTouchListener;
import gesture.VisualHistoryTouchListener;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.MainFeedFragment;
import fenromex.msearch.ui.fragments.BannerState;
import fenromex.msearch.ui.fragments.WebDialogFragment;
import fenromex.msearch.ui.view.FrameLayoutInterceptEvent;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * One gesture listener shared by several screens. The mode picks the branch and fixes what type
 * target must be: 0 SwipeTouchListener, 1 and 2 GestureTouchListener, 3 and 7 InterceptTouchListener, 4
 * LinkTouchHandler, 5 SearchEngineTouchListener, 6 ViewPagerTouchListener, 8 ScrollTouchListener,
 * 9 VisualHistoryTouchListener. A mismatched pair throws ClassCastException on the first event.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    /**
     * Read by every callback to pick a branch. It is not final, so reassigning it also changes the
     * type that target is cast to.
     */
    public int mode;
    /**
     * The listener that owns this handler. The branches read and write its public fields directly.
     */
    public final View.OnTouchListener target;
    
    /**
     * Reached from flings where the finger moved up. Mode 0 hides the bottom menu and mode 1
     * returns to the main screen. Every other mode casts target to SearchEngineTouchListener.
     */
    public final void onSwipeDownAction() {
    	switch (mode) {
		case 0:
    		SwipeTouchListener swipe = (SwipeTouchListener) target;
            swipe.searchResult.hideBottomMenu (true);
            return;
		case 1:
    		((VisualHistoryActivity) ((GestureTouchListener) target).host).returnToMain();
    		return;
		default:
            SearchEngineTouchListener swipe2 = (SearchEngineTouchListener) target;
            // Only enters full screen. The button click is skipped when the activity already
            // reports full screen.
            if (swipe2.activity.isFullScreen) 
            	return;
            swipe2.activity.fullScreenButton.performClick();
            return;
		}
    }
    
    /**
     * Reached from flings where the finger moved down. Mode 0 shows suggestions, mode 1 returns to
     * the main screen, and mode 2 may cancel the dialog's pending task. Other modes leave full
     * screen.
     */
    public final void onSwipeUpAction() {
    	switch (mode) {
		case 0:
    		SwipeTouchListener swipe = (SwipeTouchListener) target;
            swipe.searchResult.setSuggestVisible (true);
            return;
		case 1:
			((VisualHistoryActivity) ((GestureTouchListener) target).host).returnToMain();
			return;
            		
		case 2:
            GestureTouchListener gesTarget = (GestureTouchListener) target;
            WebDialogFragment page = (WebDialogFragment) gesTarget.host;
            // The task is cancelled only when the web view is scrolled to its top (scrollY 0) or
            // the error layout is showing. A downward fling inside scrolled content leaves the
            // task running.
            if (page.pendingTask != null 
            		&& (page.webView.getScrollY() == 0 || page.errorLayout.getVisibility() == View.VISIBLE)) {
                page.pendingTask.cancel();
            }
            return;
		default:
            SearchEngineTouchListener swipe2 = (SearchEngineTouchListener) target;
            // Mirror of the down action: it clicks the off button only while the activity is in
            // full screen.
            if (!swipe2.activity.isFullScreen) 
            	return;
            swipe2.activity.fullScreenOffButton.performClick();
            return; 
		}
    }

    @Override
    public final boolean onDown(MotionEvent argEvent) {
    	
    	// Whatever this returns is what GestureDetector.onTouchEvent reports for the down event.
    	switch (mode) {
		case 5:
	    	final SearchEngineTouchListener swipe = (SearchEngineTouchListener) target;
            // The flag is reset first, then the soft keyboard is hidden using the search field's
            // window token.
            if (swipe.activity.keyboardShown) {
            	swipe.activity.keyboardShown = false;
            	swipe.activity.inputMethodManager.hideSoftInputFromWindow(swipe.activity.searchInput.getWindowToken(), 0);
            }
            final BrowserPageFragment currentTab = swipe.activity.currentTab;
            // Pull-to-refresh ends up enabled only when the page can scroll up (-1) or down (1)
            // and the tab allows it. A page that cannot scroll vertically at all always gets it
            // disabled. The isEnabled checks skip redundant setEnabled calls.
            if (currentTab.webView.canScrollVertically(-1) || currentTab.webView.canScrollVertically(1)) {
    			if (currentTab.pullToRefreshEnabled) {
    				if (!currentTab.pullView.isEnabled()) {
    					currentTab.pullView.setEnabled(true); 
    				}
    			} else {
    				if (currentTab.pullView.isEnabled()) {
    					currentTab.pullView.setEnabled(false); 
    				}
    			}
            } else {
                if (currentTab.pullView.isEnabled()) {
                	currentTab.pullView.setEnabled(false); 
                }
            } 
        	return super.onDown(argEvent);
		case 6:
			return super.onDown(argEvent);
		// Modes 1 and 8 always report the down event as handled.
		case 1:
			return true;
		case 8:
			return true;
		case 0:
            // Each down touch marks an external link as pending on the result screen.
            if (argEvent.getAction() == MotionEvent.ACTION_DOWN){
                ((SwipeTouchListener) target).searchResult.externalLinkPending = true;
            }

            // While suggestions are visible, true is returned and the page is left alone.
            // Otherwise navigation is marked pending, doubleTapPending is cleared, and focus moves
            // into the web view; false is then returned.
            boolean result = ((SwipeTouchListener) target).searchResult.suggestVisible;
            if (!result) {
                ((SwipeTouchListener) target).searchResult.navigationPending = true;
                ((SwipeTouchListener) target).searchResult.doubleTapPending = false;
                if (!((SwipeTouchListener) target).searchResult.webView.hasFocus()) {
                    ((SwipeTouchListener) target).searchResult.webView.requestFocus();
                }
            }

            return result;
		// The remaining modes keep the default result, false.
		case 3:
			return super.onDown(argEvent);
		case 9:
			return super.onDown(argEvent);
		case 2:
			return super.onDown(argEvent);
		case 7:
			return super.onDown(argEvent);
		case 4:
			return super.onDown(argEvent);
		default:
			return super.onDown(argEvent);
		}
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
    	switch (mode) {
		case 0:
    	// Reports the double tap as handled while doubleTapPending is set. onDown clears that flag
    	// whenever suggestions are hidden.
    	boolean result = ((SwipeTouchListener) target).searchResult.doubleTapPending;	
        return result || super.onDoubleTap(e);
		default:
			return super.onDoubleTap(e);
		}
    }
    
    @Override
    public final boolean onDoubleTapEvent(final MotionEvent e) {
    	switch (mode) {
		case 0:
        final boolean result = ((SwipeTouchListener) target).searchResult.doubleTapPending;
        return result || super.onDoubleTapEvent(e);
		default:
			return super.onDoubleTapEvent(e);
		}
    }
    
    @Override
    public final boolean onSingleTapUp(MotionEvent argEvent) {
    	switch (mode) {
		case 0:
    		// Decides whether the result screen handles a tapped link instead of the web view. It
    		// needs a non-empty current URL, a page host and a hit-test extra (the link); any
    		// missing value leaves z false.
    		ActivitySearchResult searchResult = ((SwipeTouchListener) target).searchResult;
            boolean z = false;
            String curUrl = searchResult.webView.getUrl();
            if (!StringUtils.isEmpty(curUrl)) {
                String host = Uri.parse(curUrl).getHost();
                WebView.HitTestResult touchElement = searchResult.webView.getHitTestResult();
                // touchElement.getExtra() holds the tapped link. host is the host of the page
                // being shown, not of the link.
                if (!(touchElement == null || StringUtils.isEmpty(touchElement.getExtra()) || StringUtils.isEmpty(host))) {
                    String url = touchElement.getExtra();
                    Uri uriUrl = Uri.parse(url);
                    String scheme = uriUrl.getScheme();
                    if (scheme != null) {
                        if (scheme.equals("http") || scheme.equals("https")) {
                            // For Yandex pages, "turbo" is searched in the tapped link's
                            // scheme-specific part.
                            if (host.contains("yandex.") && uriUrl.getEncodedSchemeSpecificPart() != null
                                    && uriUrl.getEncodedSchemeSpecificPart().contains("turbo")) {
                                searchResult.handleWebNodeAction(touchElement.getType(), url);
                                z = true;
                            } else if (host.contains("google.")
                                    && ((uriUrl.getEncodedSchemeSpecificPart() != null && uriUrl.getEncodedSchemeSpecificPart().contains("/?amp"))
                                    || (uriUrl.getEncodedPath() != null && uriUrl.getEncodedPath().contains("/?amp")))) {
                                searchResult.handleWebNodeAction(touchElement.getType(), url);
                                z = true;
                            } else if (host.contains("youtube.com")) {
                                if (touchElement.getType() == 8) {
                                    searchResult.handleWebNodeAction(touchElement.getType(), url);
                                    z = true;
                                } else {
                                	if (url.contains("/watch?")) {
                                		searchResult.handleWebNodeAction(touchElement.getType(), url);
                                		z = true;
                                	}
                               	}
                            } else {
                        		// Avito and OZON matching depends on the engine name the result
                        		// screen reports, not on the page host.
                        		if (("Avito".equals(searchResult.currentEngineName()) 
                                		&& (url.contains("://m.avito.ru/") || url.contains("://avito.ru/")))
                                		|| ("OZON".equals(searchResult.currentEngineName())
                                    	&& (url.contains("ozone.ru/")))) {
                                	searchResult.handleWebNodeAction(touchElement.getType(), url);
                                	z = true;
                                }
                            }
                        } else if (scheme.equals("data") && touchElement.getType() == 8 && (host.contains("yandex.") || host.contains("google."))) {
                        	searchResult.handleWebNodeAction(touchElement.getType(), url);
                            z = true;
                        }
                    }
                }
            }
            // true means the result screen took the tap.
            return z;
		case 1:
			return super.onSingleTapUp(argEvent);
		case 2:
			return super.onSingleTapUp(argEvent);
		case 7:
			return super.onSingleTapUp(argEvent);
		case 3:
			return super.onSingleTapUp(argEvent);
		case 8:
			return super.onSingleTapUp(argEvent);
		case 4:
            // The link handler may have no web view; then nothing is resolved and false is
            // returned.
            LinkTouchHandler linkTarget = (LinkTouchHandler) target;
            boolean result = false;
            if (linkTarget.webView != null) {
                WebView.HitTestResult touchElement = linkTarget.webView.getHitTestResult();
                if (touchElement != null) {
                    switch (touchElement.getType()) {
                        // An image link needs an asynchronous lookup. requestFocusNodeHref fills
                        // msg and sends it to LinkHrefHandler, so true is returned at once.
                        case 8:
                            Message msg = new Message();
                            msg.setTarget(new LinkHrefHandler(linkTarget, linkTarget.activity));
                            linkTarget.webView.requestFocusNodeHref(msg);
                            return true;
                        // Type 7 is SRC_ANCHOR_TYPE. A plain link is handled synchronously with
                        // the hit-test URL, and its result is returned. Other hit types leave
                        // false.
                        case 7:
                        	result = linkTarget.handleUrl(touchElement.getExtra(), false);
                            break;
                    }
                }
            }
            return result;
		case 5:
			((SearchEngineTouchListener) target).enabled = true;
			return super.onSingleTapUp(argEvent);
		case 6:
			return super.onSingleTapUp(argEvent);
		case 9:
			return super.onSingleTapUp(argEvent);
		default:
			return super.onSingleTapUp(argEvent);
		}
    }
    
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent arg0) {
        switch (mode) {
		case 0:
    		return super.onSingleTapConfirmed(arg0);
		case 1:
			return super.onSingleTapConfirmed(arg0);
		case 2:
			return super.onSingleTapConfirmed(arg0);
		case 7:
			return super.onSingleTapConfirmed(arg0);
		case 3:
			// A tap on a frame collapsed to its minimum height shows the feed, but only when the
			// frame belongs to NewMainActivity and that activity has a feed fragment.
			final FrameLayoutInterceptEvent frame = ((InterceptTouchListener) target).frame;
    		if (frame.isAtMinHeight()) {
    			if (frame.getContext() instanceof NewMainActivity) {
    				final NewMainActivity host = (NewMainActivity) frame.getContext();
    				if (host.zenFragment != null) {
    					host.zenFragment.showFeedContent();
    				}
    			}
    		}
    	// Still returns the default false after showing the feed.
    	return super.onSingleTapConfirmed(arg0);
		case 4:
			return super.onSingleTapConfirmed(arg0);
		case 5:
			return super.onSingleTapConfirmed(arg0);
		case 6:
			return super.onSingleTapConfirmed(arg0);
		case 8:
			return super.onSingleTapConfirmed(arg0);
		case 9:
			return super.onSingleTapConfirmed(arg0);
		default:
			return super.onSingleTapConfirmed(arg0);
		}
    }

    @Override
    public final boolean onScroll(MotionEvent argE1, MotionEvent argE2, float argDx, float argDy) {
    	switch (mode) {
		// Scroll distances are summed, and one callback fires per 35 px. argDy > 0 (content
		// scrolled forward, finger moving up) drives onSwipeStart; zero or negative drives
		// onSwipeEnd. A change of direction resets the sum.
		case 8:
    		try {
            	if (argDy > 0) {
                	if (!((ScrollTouchListener) target).dragging) {
                		((ScrollTouchListener) target).dragging = true;
                		((ScrollTouchListener) target).swipeOffset = 0;
                	}
                	((ScrollTouchListener) target).swipeOffset += argDy;
                	// Example: upward steps of 15, 15 and 15 px sum to 15, 30 and 45. At 45 the
                	// step fires onSwipeStart, leaves 10 and returns true.
                	if (((ScrollTouchListener) target).swipeOffset >= 35) {
                		((ScrollTouchListener) target).swipeOffset -= 35;
                		((ScrollTouchListener) target).onSwipeStart();
                		return true;
                	}
                } else {
                	if (((ScrollTouchListener) target).dragging) {
                		((ScrollTouchListener) target).dragging = false;
                		((ScrollTouchListener) target).swipeOffset = 0;
                	}
                	((ScrollTouchListener) target).swipeOffset += Math.abs(argDy);
                	if (((ScrollTouchListener) target).swipeOffset >= 35) {
                		((ScrollTouchListener) target).swipeOffset -= 35;
                		((ScrollTouchListener) target).onSwipeEnd();
                		return true;
                	}
                }
            } catch (Exception ignored) {}
        return false;
		default:
			return super.onScroll(argE1, argE2, argDx, argDy);
		}
    }
    
    @Override
    public final boolean onFling(MotionEvent argE1, MotionEvent argE2, float argVelocityX, float argVelocityY) {
    	switch (mode) {
		case 0:
        	try {
            	// A null first event throws inside this try and is only logged.
            	float diffY = argE2.getY() - argE1.getY();
            	float diffX = argE2.getX() - argE1.getX();
            	if (Math.abs(diffX) > Math.abs(diffY)) {
            		// A horizontal fling counts only if it travels more than 150 px, moves faster
            		// than 100 px/s and starts within threshold px of the left edge. A rightward
            		// one closes the activity when the swipe_close_tab preference is on; the
            		// preference defaults to false.
            		if (Math.abs(diffX) > 150 && Math.abs(argVelocityX) > 100 && argE1.getX()  < ((SwipeTouchListener) target).threshold) {
            			if (diffX > 0 && ((SwipeTouchListener) target).prefs.getBoolean("swipe_close_tab", false)) {
            				((SwipeTouchListener) target).activity.finish();
            			}
            		} 
            	} else {
            		// Every upward fling first shows the chat AI button with its travel distance,
            		// before the thresholds are checked.
            		if (diffY < 0) {
	            		((SwipeTouchListener) target).searchResult.showChatAiButton (((SwipeTouchListener) target).searchResult.smartLinkEngine, Math.abs(diffY), false);
	                }
	                // Past 50 px and 50 px/s, a downward fling runs the up action and hides the
	                // chat button. An upward fling runs the down action.
	                if (Math.abs(diffY) > 50 && Math.abs(argVelocityY) > 50) {
	                    if (diffY > 0) {
	                        onSwipeUpAction();
	                        ((SwipeTouchListener) target).searchResult.hideChatAiButton (true);
	                        
	                    } else {
	                        onSwipeDownAction();
	                    }
	                }
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        	
        	return false;
		case 1:
	        try {
	            float diffY = argE2.getY() - argE1.getY();
	            if (diffY > 0) {
	                // Mode 1 needs more travel: 175 px at over 100 px/s in either direction.
	                if (Math.abs(diffY) > 175 && Math.abs(argVelocityY) > 100) {
	                    onSwipeUpAction();
	                }
	            } else if (Math.abs(diffY) > 175 && Math.abs(argVelocityY) > 100) {
	                onSwipeDownAction();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return false;
		case 2:
			try {
				float diffY = argE2.getY() - argE1.getY();
				// Mode 2 reacts only to downward flings.
				if (Math.abs(diffY) > 50 && Math.abs(argVelocityY) > 50 && diffY > 0) {
					onSwipeUpAction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		case 3:
			// Unlike the other fling branches, a missing event is checked here instead of being
			// caught.
			if (argE1 != null && argE2 != null) {
				final float diffDown = argE2.getY() - argE1.getY();
				if (Math.abs(diffDown) > 100 && Math.abs(argVelocityY) > 100) {
					final FrameLayoutInterceptEvent frame = ((InterceptTouchListener) target).frame;
					// With interception on, an upward fling shows the feed. A downward fling on a
					// frame at minimum height collapses the feed instead.
					if (frame.interceptEnabled) {
                        if (diffDown < 0) {
                        	if (frame.getContext() instanceof NewMainActivity) {
                        		final MainFeedFragment zenFragment = ((NewMainActivity) frame.getContext()).zenFragment;
                        		if (zenFragment != null) {
                        			zenFragment.showFeedContent();
                        		}
                        	}
                        } else if (frame.isAtMinHeight()) {
                        	if (frame.getContext() instanceof NewMainActivity) {
                        		final NewMainActivity host = (NewMainActivity) frame.getContext();
                        		if (host.zenFragment != null) {
                        			host.zenFragment.animateHeight(300);
                        			// The activity's feed reference is dropped after the 300
                        			// animation starts. The tap and upward-fling branches in this
                        			// mode then skip the feed while it is null.
                        			host.zenFragment = null;
                        		}
                        		host.zenRefreshPending = true;
                        		// The refresh flag is set first, then MainActionRunnable with code
                        		// 5 is posted 300 ms later, which matches the animation length.
                        		host.mainPager.postDelayed(new MainActionRunnable(host, 5), 300);
                        	}
                        }
                    } else {
                    	// A missing top or bottom view counts as hidden.
                    	final boolean checkboxHidden = frame.topView == null 
                                || frame.topView.getVisibility() != View.VISIBLE;
                        final boolean menuHidden = frame.bottomView == null 
                                || frame.bottomView.getVisibility() != View.VISIBLE;
                        // With interception off, a downward fling updates the feed layout only
                        // when the top or bottom view is visible and the frame is above its
                        // minimum height.
                        if (!(checkboxHidden && menuHidden) && diffDown > 0 && !frame.isAtMinHeight()) {
                       		if (frame.getContext() instanceof NewMainActivity) {
                       			final MainFeedFragment feed = ((NewMainActivity) frame.getContext()).zenFragment;
                       			if (feed != null) {
                               		feed.updateFeedLayout (true);
                       			}
                       		}
                        }
                    }
				}
			}
			return false;
		case 4:
			return super.onFling(argE1, argE2, argVelocityX, argVelocityY);
		case 5:
            // In landscape full screen, every fling is ignored.
            if (!((SearchEngineTouchListener) target).activity.isLandscapeFullScreen) {
                try {
                    float diffY = argE2.getY() - argE1.getY();
                    if (diffY > 0) {
                        if (Math.abs(diffY) > 175 && Math.abs(argVelocityY) > 100) {
                        	// When full screen came from a gesture, a downward fling leaves it.
                        	// Otherwise, if the smart button is enabled, the button is hidden when
                        	// it sits at the "rb" position (smartButtonState becomes 4) and
                        	// suggestions are shown.
                        	if (((SearchEngineTouchListener) target).activity.fullScreenByGesture) {
                        		onSwipeUpAction();
                        	} else {
                        		if (((SearchEngineTouchListener) target).activity.isSmartButtonEnabled()) {
                        			if ("rb".equals(((SearchEngineTouchListener) target).activity.smartButtonPosition) && 
                        					((SearchEngineTouchListener) target).activity.smartNetButton.getVisibility() == View.VISIBLE) {
                        				((SearchEngineTouchListener) target).activity.smartNetButton.setVisibility(View.GONE);
                        				((SearchEngineTouchListener) target).activity.smartButtonState = 4;
                        			}
                					((SearchEngineTouchListener) target).activity.setSuggestVisible (true);
                    			}
                        	}
                        }
                    } else {
                        if (Math.abs(diffY) > 175 && Math.abs(argVelocityY) > 100) {
                        	// An upward fling enters full screen when gestures control it.
                        	// Otherwise it hides the smart links while the button or the list is
                        	// visible.
                        	if (((SearchEngineTouchListener) target).activity.fullScreenByGesture) {
                        		onSwipeDownAction();
                        	} else if (((SearchEngineTouchListener) target).activity.smartButtonVisible || ((SearchEngineTouchListener) target).activity.smartLinksList.getVisibility() == View.VISIBLE) {
                        		((SearchEngineTouchListener) target).activity.hideSmartLinks(true);
                        	}
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
		case 6:
        	try {
            	float diffY = argE2.getY() - argE1.getY();
            	float diffX = argE2.getX() - argE1.getX();
            	if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Same edge rule as mode 0, with a 100 px travel limit and the listener's
                    // sideActiveWidth as the edge width.
                    if (Math.abs(diffX) > 100 && Math.abs(argVelocityX) > 100 && argE1.getX() < ((ViewPagerTouchListener) target).sideActiveWidth) {
                    	if (diffX > 0 && ((ViewPagerTouchListener) target).preferences.getBoolean("swipe_close_tab", false)) {
                    		((ViewPagerTouchListener) target).activity.finish();
                    	}
                    } 
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        	
        	return false;
		case 7:
			// The first event can be null when the gesture's down event was not seen.
			if (argE1 == null) {
				return false;
			}
			{
				// A downward fling past 50 px and 50 px/s closes the scroll banner. The close is
				// reported to AppMetrica with from=swipe, the ads config is closed, the visible
				// flag is cleared, and then the banner is hidden with BannerState.Choose.
				final float dY = argE2.getY() - argE1.getY();
				if (Math.abs(dY) > 50 && Math.abs(argVelocityY) > 50) {
					if (dY > 0) {
						final BannerHost bannerHost = (BannerHost) ((InterceptTouchListener) target).bannerHost;
						final BrowserPageFragment frag = (BrowserPageFragment) bannerHost.fragment;
						AppMetrica.reportEvent("SmartBannerClose", Collections.singletonMap("from", (Object) "swipe"));
						frag.adsConfig.close();
						frag.scrollBannerVisible = false;
						((BrowserPageFragment) bannerHost.fragment).hideScrollBanner(BannerState.Choose);
					}
				}
			}
			return false;
		case 8:
				return super.onFling(argE1, argE2, argVelocityX, argVelocityY);
		case 9:
		    try {
		        float diffY = argE2.getY() - argE1.getY();
		        // Both directions need 175 px at over 200 px/s. A downward fling goes back; an
		        // upward one closes the history through the fragment only when the listener is
		        // dismissible, disabling further swipes first.
		        if (Math.abs(diffY) > 175 && Math.abs(argVelocityY) > 200) {
		            if (diffY > 0) {
		                ((VisualHistoryTouchListener) target).activity.onBackPressed();
		                return true;
		            }
		            if (((VisualHistoryTouchListener) target).dismissible) {
		            	((VisualHistoryTouchListener) target).swipeEnabled = false;
		                ActivityAnalitics.reportVisualHistoryClick("close_swipe");
		                ((VisualHistoryTouchListener) target).activity.historyFragment.onSelectionChanged(2);
		            }
		            // Returns true for an upward fling that passes the thresholds, even when
		            // nothing was dismissed.
		            return true;
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return false;
		default:
			return super.onFling(argE1, argE2, argVelocityX, argVelocityY);
		}
    }
    
    /**
     * Each typed constructor fixes the mode. Modes 1 and 4 to 8 can only be reached through the
     * general constructor.
     */
    public GestureHandler(SwipeTouchListener target) {
    	this(target, 0);
    }

    public GestureHandler(VisualHistoryTouchListener target) {
    	this(target, 9);
    }
    
    public GestureHandler(InterceptTouchListener target) {
    	this(target, 3);
    }
    
    /**
     * A GestureTouchListener passed here always gets mode 2; mode 1 needs the general constructor.
     */
    public GestureHandler(GestureTouchListener target) {
    	this(target, 2);
    }
    
    /**
     * Nothing checks that target's type matches the mode.
     */
    public GestureHandler(View.OnTouchListener target, final int mode) {
        this.mode = mode;
        this.target = target;
    }
}
