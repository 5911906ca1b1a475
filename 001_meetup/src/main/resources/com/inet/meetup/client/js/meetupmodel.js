/* Placeholder: MeetUp client script (meetupmodel.js); it runs in the host's web client framework, which is not part of this project. */
