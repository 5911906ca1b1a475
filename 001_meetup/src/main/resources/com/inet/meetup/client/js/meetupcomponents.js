/* Placeholder: MeetUp client script (meetupcomponents.js); it runs in the host's web client framework, which is not part of this project. */
