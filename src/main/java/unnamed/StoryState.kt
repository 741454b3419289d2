package unnamed

/** Type of MainActivity.storyState, which nothing reads or writes beyond its null start. */
class StoryState
